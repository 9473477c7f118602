// The client-script functions that the actions write, each doing the plainest navigation.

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
