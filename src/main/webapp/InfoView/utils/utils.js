// Client-script functions that the actions write into their pages, each doing the plainest navigation.

function setWorkspaceHeaderTitle(title) { document.title = title; }

function showInWorkspaceWithHeaderTitle(url, title) { location.href = url; }

function showNoAccess(ctx) { location.href = ctx + '/InfoView/logon/noaccess.jsp'; }
