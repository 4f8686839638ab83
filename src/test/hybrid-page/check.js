// The hybrid reader's page in Chromium (README, "The hybrid reader's page"): an "Android" object
// that records the page's calls and answers them as the app does, then the app's calls, each
// checked; the results go into <pre id="check"> and the title.
var calls = [];
var Android = {};
['onReadyToUse', 'onContentIsRendered', 'onImageClick', 'onDocumentClick', 'goToNextChapter', 'goToPreviousChapter',
    'onPageChanged', 'playAudio', 'saveTopElementXPath', 'createBookmarkForCurrentPosition', 'onHighlightClick',
    'onTextSelected'].forEach(function (name) {
    Android[name] = function () {
        calls.push([name].concat(Array.prototype.slice.call(arguments)));
        // The app answers the first rendering with postInit, the first ready with its own calls.
        if (name === 'onContentIsRendered' && count(name) === 1) setTimeout(function () { postInit(false, 0.0, 1.0, 0, -1, null, null); });
        if (name === 'onReadyToUse' && count(name) === 1) setTimeout(run);
    };
});

function callsOf(name) { return calls.filter(function (c) { return c[0] === name; }); }
function count(name) { return callsOf(name).length; }
function last(name) { return callsOf(name).pop() || []; }
var results = [];
function check(what, ok) { results.push((ok ? 'ok   ' : 'FAIL ') + what); }

/** Some line of [node] shows inside the sheaf. */
function shown(node) {
    var sheaf = document.querySelector('div.monelem_sheaf').getBoundingClientRect();
    return Array.prototype.some.call(rectsOf(node), function (r) { return r.left >= sheaf.left - 1 && r.right <= sheaf.right + 1; });
}

function run() {
    var rendered = last('onContentIsRendered');
    check('reports it is rendered, with its size', rendered[1] === innerWidth && rendered[2] === innerHeight);
    check('reports it is ready', count('onReadyToUse') === 1);
    var page = last('onPageChanged'), pages = page[3] - 1;
    check('opens on page 1 of ' + pages + ' at 0', page[1] === 1 && page[2] === 0 && pages >= 2);
    var top = last('saveTopElementXPath')[1];
    check('saves its top element ' + top, byXPath(top).textContent === 'Dusk' && page[5] === top);

    clickRightSide();
    page = last('onPageChanged');
    check('turns to page 2 at ' + page[2], page[1] === 2 && Math.abs(page[2] - 1 / pages) < 1e-6 && page[4] === true);
    check('shows other text on page 2', last('saveTopElementXPath')[1] !== top && shown(byXPath(last('saveTopElementXPath')[1])));
    while (last('onPageChanged')[1] < pages && calls.length < 100) clickRightSide();
    clickRightSide();
    check('asks for the next chapter past the last page', count('goToNextChapter') === 1 && last('onPageChanged')[1] === pages);
    goToPercent(0);
    clickLeftSide();
    check('asks for the previous chapter before the first page', count('goToPreviousChapter') === 1 && last('onPageChanged')[1] === 1);

    var p1 = xPathOf(document.getElementById('p1'));
    highlightText(p1, 0, p1, 18, '#A5D6A7', 1);
    check('highlights a new note', document.querySelector('.selection_1').textContent === 'At dusk the keeper');
    updateNotes(JSON.stringify([{ startContainerXPath: p1, startOffset: 8, endContainerXPath: p1, endOffset: 18, color: '#A5D6A7', noteId: 2, clickable: true }]));
    var note = document.querySelector('.selection_2');
    check('draws the notes it is given', !document.querySelector('.selection_1') && note.textContent === 'the keeper');
    goToNote(p1, 2);
    check('goes to a note', shown(note));
    note.click();
    check('a tap on a named note hands its id', /\bselection_2\b/.test(last('onHighlightClick')[1]));

    createBookmarkIfNotExist(top);
    updateBookmarks(JSON.stringify([top]));
    createBookmarkIfNotExist(top);
    check('makes a bookmark where there is none', count('createBookmarkForCurrentPosition') === 1);

    document.querySelector('img').click();
    check('a tap on an image hands its URL', last('onImageClick')[1] === '../Images/cover.png');
    document.getElementById('p2').click();
    check('a tap on the text hands its place', count('onDocumentClick') === 1);

    var audio = audioElements();
    goToAudioElement(1);
    check('goes to audio element 1', shown(audio[1]));
    searchAudioElementOnThisPage();
    var found = last('playAudio')[1];
    check('finds the audio paragraph on its page: ' + found, shown(audio[found]) && (found === 0 || !shown(audio[found - 1])));
    audio[1].dispatchEvent(new MouseEvent('contextmenu', { bubbles: true, clientX: 40, clientY: 50 }));
    check('a long press on an audio paragraph offers it', last('playAudio').join() === 'playAudio,1,40,50');

    setColorTheme(2);
    check('takes the dark theme', getComputedStyle(document.body).backgroundColor === 'rgb(33, 33, 33)');

    var range = document.createRange();
    range.setStart(note.firstChild, 0);
    range.setEnd(note.nextSibling, 8);
    getSelection().removeAllRanges();
    getSelection().addRange(range);
    setTimeout(function () {
        check('a selection hands its text and place', last('onTextSelected').join() === ['onTextSelected', 'the keeper climbed', p1, 8, p1, 26].join());
        var failed = results.some(function (r) { return r.indexOf('FAIL') === 0; });
        document.title = failed ? 'check FAILED' : 'check passed';
        var pre = document.createElement('pre');
        pre.id = 'check';
        pre.textContent = '\n' + results.join('\n') + '\n' + document.title + '\n';
        document.body.appendChild(pre);
    }, 100);
}
