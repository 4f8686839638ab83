// Stands in for the chat web widget page that the SDK's chat screen loads: a plain page that
// defines the window.webView calls the dialog presenter makes and sends the user's taps (vote, bot
// button, attachment, older messages) to the screen's "CarrotBridge" JavaScript interface.
package chatserver

const val DIALOG_PAGE = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">
<style>
body{font-family:sans-serif;margin:0;padding:8px;background:#fafafa}
.m{margin:6px 0;padding:8px;border-radius:8px;max-width:80%}
.u2a{background:#1565c0;color:#fff;margin-left:auto}.a2u{background:#e0e0e0;color:#212121}
button{margin:2px}
</style></head>
<body><button id="older" onclick="CarrotBridge.loadOlder()">Older messages</button><div id="list"></div>
<script>
var messages = {};
function render(m) {
  messages[m.id] = m;
  var el = document.getElementById('m-' + m.id) || document.createElement('div');
  el.id = 'm-' + m.id; el.className = 'm ' + (m.direction || 'a2u'); el.innerHTML = '';
  var text = document.createElement('div'); text.textContent = (m.from && m.from.name ? m.from.name + ': ' : '') + (m.body || ''); el.appendChild(text);
  (m.attachments || []).forEach(function (a) {
    var b = document.createElement('button'); b.textContent = a.name || a.url; b.onclick = function () { CarrotBridge.downloadFile(m.id); }; el.appendChild(b);
  });
  var meta = m.meta_data || {};
  if (m.type == 'vote_request') [1, 2, 3, 4, 5].forEach(function (v) {
    var b = document.createElement('button'); b.textContent = (meta.vote == v ? '*' : '') + v; b.onclick = function () { CarrotBridge.vote(m.id, v); }; el.appendChild(b);
  });
  ((m.body_json && m.body_json.buttons) || []).forEach(function (btn) {
    var b = document.createElement('button'); b.textContent = (meta.selected_button == btn.id ? '* ' : '') + btn.text; b.disabled = !!meta.selected_button;
    b.onclick = function () { CarrotBridge.selectBotButton(m.id, btn.id, btn.text); }; el.appendChild(b);
  });
  if (m.status) { var s = document.createElement('small'); s.textContent = m.status == 'loaded' ? '' : m.status; el.appendChild(s); }
  return el;
}
window.webView = {
  initDialogue: function (p) {
    document.getElementById('list').innerHTML = '';
    document.body.style.borderTop = '4px solid #' + ((p.appSettings || {}).color || '1565c0');
    window.webView.addMessages(p.unstructuredMessagesData || []);
  },
  addMessages: function (list) { var l = document.getElementById('list'); list.forEach(function (m) { if (m) l.appendChild(render(m)); }); window.scrollTo(0, document.body.scrollHeight); },
  addOlderMessages: function (list) { var l = document.getElementById('list'); list.slice().reverse().forEach(function (m) { l.insertBefore(render(m), l.firstChild); }); },
  updateMessageObject: function (m) { render(m); },
  updateMessageInputStatus: function (id, changes) { var m = messages[id]; if (!m) return; m.meta_data = m.meta_data || {}; changes.forEach(function (c) { for (var k in c) m.meta_data[k] = c[k]; }); render(m); },
  updateMessageAttachment: function (id, p) { var m = messages[id]; if (!m) return; m.status = p.status; render(m); }
};
</script></body></html>"""
