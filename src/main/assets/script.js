// Run by Feedback at window.onload inside the feedback form page: the form is sent through the app
// (FeedbackFormInterface, the "Android" object) instead of leaving the page.
var form = document.forms[0];

// The form's fields as name=value pairs joined by &, the values url-encoded, the names as they are.
function formData() {
    var pairs = [];
    for (var i = 0; i < form.elements.length; i++) {
        var field = form.elements[i];
        var unchecked = (field.type === "radio" || field.type === "checkbox") && !field.checked;
        if (field.name && !unchecked) {
            pairs.push(field.name + "=" + encodeURIComponent(field.value));
        }
    }
    return pairs.join("&");
}

form.onsubmit = function (event) {
    event.preventDefault();
    Android.submitFeedbackForm(form.action, form.method, formData());
    return false;
};

var ratings = document.getElementsByName("feedback[service_rating]");
for (var r = 0; r < ratings.length; r++) {
    ratings[r].onchange = function () {
        Android.submitServiceRating(form.action, form.method, formData());
    };
}
