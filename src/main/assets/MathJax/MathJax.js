// Stand-in for the MathJax library: the web view draws MathML itself, so this only runs the page's MathJax configuration and its queued callbacks.
window.MathJax = {
    Hub: {
        Config: function (config) {
        },
        Queue: function (callback) {
            callback();
        }
    }
};
document.querySelectorAll('script[type="text/x-mathjax-config"]').forEach(function (script) {
    eval(script.textContent);
});
