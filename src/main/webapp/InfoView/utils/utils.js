// Client-script functions that the actions write (WebUtils.redirectToClientScript).

// back to the page shown before the form that led here
function showLastWorkspace() {
    history.go(-2);
}

function setWorkspaceHeaderTitle(title) { document.title = title; }

function showInWorkspaceWithHeaderTitle(url, title) { location.href = url; }

function showNoAccess(ctx) { location.href = ctx + '/InfoView/logon/noaccess.jsp'; }
