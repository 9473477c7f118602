// Client-script functions that the actions write (WebUtils.redirectToClientScript).

// back to the page shown before the form that led here
function showLastWorkspace() {
    history.go(-2);
}

// the workspace title is the page's title
function setWorkspaceHeaderTitle(title) {
    document.title = title;
}

// the url opens in place of this page
function showInWorkspaceWithHeaderTitle(url, title) {
    location.href = url;
}

// the no-access page, below the relative context path ctx
function showNoAccess(ctx) {
    location.href = ctx + '/InfoView/logon/noaccess.jsp';
}
