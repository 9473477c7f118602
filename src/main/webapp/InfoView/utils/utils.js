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

// An item of a page's menu or toolbar: the element of that id, hidden while disabled.
function pageItem(id) {
    return {
        setDisabled: function (disabled) { var e = document.getElementById(id); if (e) e.style.display = disabled ? 'none' : ''; },
        check: function (checked) { this.checked = checked; },
        changeText: function (text) { var e = document.getElementById(id); if (e) e.innerHTML = text; }
    };
}

// A page's menu: its items by id.
var pageMenu = { getItem: pageItem };

// Hides the header's "new" entries of a plugin (main/headerPlus.jsp names them by progID).
function disableNewMenuItem(progID) {
    var entries = document.getElementsByName(progID);
    for (var i = 0; i < entries.length; i++) entries[i].style.display = 'none';
}

// the workspace title is the page's title
function setWorkspaceHeaderTitle(title) {
    document.title = title;
}

// The listing: no browser of this portal is Gecko 1.0 or Netscape 7.0.
var BROWSER_GECKO = false;

function isNetscape70() {
    return false;
}

// shows the listing frame
function showListing() {
    location.replace('../main/objectList.do');
}

// there is no navigation tree to refresh
function refreshSelectedNavNode() {
}

// the last action is not kept
function setLastActionId(id) {
}

// the page at url in the workspace, here the whole window
function showInWorkspace(url, replace) {
    location.replace(url);
}

// opens the inbox item at url
function afOpen(url) {
    location.href = url;
}

// opens the object's action at url, in a window of its own when it has window properties
function gotoAction(url, objId, viewInPortal, windowName, windowProps) {
    if (windowProps.length > 0) window.open(url, windowName, windowProps); else location.href = url;
}

// The part properties page's form (myinfoview/properties.jsp): the chosen object (a node value
// "&&action,id,kind;title") or else the web page (url), and the header title, as the put_properties
// call on the dashboard part id, posted by the form.
function putPartProperties(form, id) {
    var src = form.url.value, title = form.title.value, nodes = form.node ? (form.node.length ? form.node : [form.node]) : [];
    for (var i = 0; i < nodes.length; i++)
        if (nodes[i].checked) {
            var v = nodes[i].value, s = v.indexOf(';');
            src = v.substring(0, s);
            if (!title) title = v.substring(s + 1);
        }
    var x = function (t) { return t.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/"/g, '&quot;'); };
    form.call.value = '<request><methodCall><method>put_properties</method><params><param><xml><content id="' + id
        + '" src="' + x(src) + '"><header title="' + x(title) + '"/></content></xml></param></params></methodCall></request>';
    return true;
}

// a chosen object of the listing sends its title and icon key with its id (listing/reportList.jsp)
function chooseObject(box) {
    for (var e = box.nextSibling; e && e.type == 'hidden'; e = e.nextSibling)
        e.disabled = !box.checked;
}

// the objIds query of the objects chosen in the document (its checked objIds boxes)
function chosenObjects(doc) {
    var query = '', boxes = doc.getElementsByName('objIds');
    for (var i = 0; i < boxes.length; i++)
        if (boxes[i].checked) query += '&objIds=' + boxes[i].value;
    return query;
}

// The main button set's Organize: the organize dialog (copy, the listing's first choice) for the objects
// chosen on the page, else for the object it shows (its objId field)
function organizeChosen() {
    var shown = document.getElementsByName('objId');
    location.href = '../organize/organize.do?organizeAction=copy'
        + (chosenObjects(document) || (shown.length > 0 ? '&objIds=' + shown[0].value : ''));
}

// The header's Send (main/headerPlus.jsp): send-to in the workspace for the objects chosen in its listing,
// to the destination chosen there (else the inbox), as the listing's Send To sends them
function sendChosen() {
    var w = parent.frames['workspace'] || window, listing = (w.frames['listing'] || w).document;
    var destination = listing.getElementsByName('destination');
    window.open('../sendto/sendTo.do?destination=' + (destination.length > 0 ? destination[0].value : 'inbox')
        + chosenObjects(listing), 'workspace');
}

// The header's search: the text in the chosen area (a radio whose value is its search page's URL up to the
// text), in the workspace
function headerSearch(form) {
    window.open(form.elements.searchArea.value + encodeURIComponent(form.elements.searchText.value), 'workspace');
    return false;
}
