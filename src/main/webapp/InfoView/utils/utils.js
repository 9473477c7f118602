// Client-script functions that the actions write (WebUtils.redirectToClientScript).

// the page at url in the workspace, here the whole window
function showInWorkspaceWithHeaderTitle(url, title) {
    document.location.href = url;
}

// the listing of the folder (the actions that write this are at /InfoView/<dir>/<name>.do)
function selectNavNodeAndDisplay(refresh, folderId) {
    document.location.href = '../listing/reportList.do?objId=' + folderId;
}
