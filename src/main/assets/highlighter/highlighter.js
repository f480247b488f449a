/*
 * The user's highlights in a page. A section is an element with a data-highlightable-id; a
 * highlight is {"highlight_text": text, "occurrence": n (counted from 1 in the section's text),
 * "section_id": the section's id}. Sections list their stored highlights as a JSON array in
 * data-highlights. createHighlight() and removeHighlight(id) answer with the highlight as JSON,
 * or {"js_error_code": code} when there is none to make (100: the selection spans sections).
 */
var Highlighter = (function () {
    var highlights = [];
    var onClick = function (id) {
    };

    function sectionOf(node) {
        var element = node.nodeType === 1 ? node : node.parentElement;
        return element ? element.closest('[data-highlightable-id]') : null;
    }

    // wraps the n-th occurrence of the highlight's text in the section into a span
    function mark(section, highlight) {
        var text = section.textContent, start = -1;
        for (var n = 0; n < highlight.occurrence; n++) {
            start = text.indexOf(highlight.highlight_text, start + 1);
            if (start < 0) {
                return;
            }
        }
        var end = start + highlight.highlight_text.length, range = document.createRange(), offset = 0;
        var walker = document.createTreeWalker(section, NodeFilter.SHOW_TEXT), node;
        while ((node = walker.nextNode())) {
            var length = node.nodeValue.length;
            if (start >= offset && start <= offset + length) {
                range.setStart(node, start - offset);
            }
            if (end >= offset && end <= offset + length) {
                range.setEnd(node, end - offset);
                break;
            }
            offset += length;
        }
        var id = highlights.push(highlight) - 1, span = document.createElement('span');
        span.className = 'highlight';
        span.style.backgroundColor = '#FEF7D2';
        span.setAttribute('data-hid', id);
        span.onclick = function (event) {
            event.stopPropagation();
            onClick(String(id));
        };
        span.appendChild(range.extractContents());
        range.insertNode(span);
    }

    return {
        init: function (options) {
            onClick = options.onClick;
            document.querySelectorAll('[data-highlights]').forEach(function (section) {
                JSON.parse(section.getAttribute('data-highlights')).forEach(function (highlight) {
                    mark(section, highlight);
                });
            });
        },

        createHighlight: function () {
            var selection = window.getSelection();
            if (!selection.rangeCount || selection.isCollapsed) {
                return JSON.stringify({js_error_code: 1});
            }
            var range = selection.getRangeAt(0), section = sectionOf(range.startContainer);
            if (!section || section !== sectionOf(range.endContainer)) {
                return JSON.stringify({js_error_code: 100});
            }
            var before = document.createRange();
            before.setStart(section, 0);
            before.setEnd(range.startContainer, range.startOffset);
            var text = range.toString(), start = before.toString().length, all = section.textContent, occurrence = 0;
            for (var index = all.indexOf(text); index >= 0 && index <= start; index = all.indexOf(text, index + 1)) {
                occurrence++;
            }
            var highlight = {highlight_text: text, occurrence: occurrence, section_id: section.getAttribute('data-highlightable-id')};
            selection.removeAllRanges();
            mark(section, highlight);
            return JSON.stringify(highlight);
        },

        removeHighlight: function (id) {
            var span = document.querySelector('span.highlight[data-hid="' + id + '"]');
            if (!span) {
                return JSON.stringify({js_error_code: 1});
            }
            while (span.firstChild) {
                span.parentNode.insertBefore(span.firstChild, span);
            }
            span.parentNode.removeChild(span);
            return JSON.stringify(highlights[id]);
        }
    };
})();
