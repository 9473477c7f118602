// The client-script functions that the actions write into their pages, each doing the plainest
// navigation. The portal's pages are plain pages, without frames or navigation tree.

// The path of the web context, as this script's own address gives it.
var UTILS_CONTEXT = (function () {
    var scripts = document.getElementsByTagName('script');
    var src = scripts[scripts.length - 1].getAttribute('src') || '';
    return src.substring(0, src.lastIndexOf('/InfoView/utils/utils.js'));
})();

var BROWSER_GECKO = false;

function isNetscape70() { return false; }

function showNoAccess(context) { location.href = context + '/InfoView/logon/noaccess.jsp'; }

function setWorkspaceHeaderTitle(title) { document.title = title; }

function showListing() { location.href = UTILS_CONTEXT + '/InfoView/main/objectList.do'; }

function refreshSelectedNavNode() { }

function showLastWorkspace() { history.back(); }

function setLastActionId(id) { }

function showInWorkspace(url, replace) { location.href = url; }

function afOpen(url) { location.href = url; }

function gotoAction(url, objId, viewInPortal, windowName, windowProps) {
    if (windowProps.length > 0) window.open(url, windowName, windowProps); else location.href = url;
}
