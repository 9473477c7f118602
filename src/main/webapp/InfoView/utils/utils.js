// Client-script functions that the actions write, each the plainest navigation.

// shows the listing of the folder or category id (refresh: whether the navigation is refreshed)
function selectNavNodeAndDisplay(refresh, id) {
    location.replace('../listing/reportList.do?objId=' + id);
}

// shows the no-access page of the portal at the context path ctx
function showNoAccess(ctx) {
    location.replace(ctx + '/InfoView/logon/noaccess.jsp');
}
