// Client-script functions that the actions write (WebUtils.redirectToClientScript), each the
// plainest navigation.

// back to the page shown before the form that led here
function showLastWorkspace() {
    history.go(-2);
}

// shows the listing of the folder or category id (refresh: whether the navigation is refreshed)
function selectNavNodeAndDisplay(refresh, id) {
    location.replace('../listing/reportList.do?objId=' + id);
}

// shows the no-access page of the portal at the context path ctx
function showNoAccess(ctx) {
    location.replace(ctx + '/InfoView/logon/noaccess.jsp');
}

// the page at url in the workspace, here the whole window
function showInWorkspaceWithHeaderTitle(url, title) {
    location.replace(url);
}
