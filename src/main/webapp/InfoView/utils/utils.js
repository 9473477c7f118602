// Client-script functions that the actions write (WebUtils.redirectToClientScript).

// back to the page shown before the form that led here
function showLastWorkspace() {
    history.go(-2);
}
