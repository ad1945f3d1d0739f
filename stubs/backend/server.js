// The app's servers on this machine, in one process:
// - the Parse Server (npm parse-server) on PostgreSQL, with the app's cloud code (cloud/main.js),
//   at http://localhost:1337/parse;
// - on port 80, a stand-in for the app's PHP backend (block lists and shared locations, the routes
//   the app calls on its backend hosts, which the hosts file points here) and for the one-time code
//   service of sign-in (/otp/send, /otp/verify, and /otp/inbox, where the phone's owner reads the
//   code like an SMS); the backend hosts' routes are also served over TLS on port 443, with the
//   certificate start-servers.sh makes for those host names (in TLS_DIR);
// - a push adapter standing in for GCM: it delivers nothing; every push stays recorded by the
//   server in _PushStatus (channel and data).
// Settings: PARSE_DATABASE_URI, PARSE_PORT (1337), BACKEND_PORT (80), BACKEND_TLS_PORT (443),
// TLS_DIR (/tmp/drarevio-tls).
const crypto = require('crypto');
const fs = require('fs');
const https = require('https');
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');

const PARSE_PORT = Number(process.env.PARSE_PORT || 1337);
const BACKEND_PORT = Number(process.env.BACKEND_PORT || 80);
const BACKEND_TLS_PORT = Number(process.env.BACKEND_TLS_PORT || 443);
const TLS = process.env.TLS_DIR || '/tmp/drarevio-tls';

const pushAdapter = {
  getValidPushTypes: () => ['android', 'ios'],
  send: (body, installations) => Promise.resolve(installations.map(i => ({ device: i, transmitted: false })))
};

// --- the PHP backend -----------------------------------------------------------------------
const tables = new Map();      // "block<number>" / "blocked<number>" -> Set of numbers
const locations = new Map();   // number -> { lat, lng, speed, battery, signal, time, viewers }

function table(name) {
  if (!tables.has(name)) tables.set(name, new Set());
  return tables.get(name);
}

// The app sends lists as a JSON object {"Count:1": "number", ...}.
function list(json) {
  try {
    return Object.values(JSON.parse(json || '{}')).map(String);
  } catch (e) {
    return [];
  }
}

function now() {
  const d = new Date();
  const p = n => String(n).padStart(2, '0');
  return `${d.getFullYear()}-${p(d.getMonth() + 1)}-${p(d.getDate())} ${p(d.getHours())}:${p(d.getMinutes())}:${p(d.getSeconds())}`;
}

const backend = express();
// Forms come as the app's HttpClient sends them, in ISO-8859-1 as PHP takes them too.
backend.use(express.text({ type: 'application/x-www-form-urlencoded' }));
backend.use((req, res, next) => {
  const form = typeof req.body === 'string' ? Object.fromEntries(new URLSearchParams(req.body)) : {};
  req.p = Object.assign({}, req.query, form);
  next();
});

backend.all('/selectall.php', (req, res) =>
  res.json({ products: [...table(req.p.tablename)].map(n => ({ block: n })) }));
backend.all('/getallblocked.php', (req, res) =>
  res.json({ products: [...table(req.p.tablename)].map(n => ({ blocked: n })) }));
backend.post('/Block.php', (req, res) => {
  list(req.p.Arraylist).forEach(n => table(req.p.Current).add(n));
  res.json({ success: 1 });
});
backend.post('/Blocked.php', (req, res) => {
  table(req.p.tablename).add(req.p.number);
  res.json({ success: 1 });
});
backend.post('/addblock.php', (req, res) => {
  table(req.p.tablename).add(req.p.number);
  table(req.p.tablename1).add(req.p.number1);
  res.json({ success: 1 });
});
backend.post('/DeletedBlocked.php', (req, res) => {
  table(req.p.tablename).delete(req.p.number);
  res.json({ success: 1 });
});
backend.post('/DeletedBlock.php', (req, res) => {
  table(req.p.tablename).delete(req.p.Arraylist);
  table(req.p.tablename1).delete(req.p.Arraylist1);
  res.json({ success: 1 });
});

backend.post('/as.php', (req, res) => {
  locations.set(req.p.Users, {
    lat: req.p.lat, lng: req.p.lng, speed: req.p.speedString, battery: req.p.Battery,
    signal: req.p.Sig || '', time: now(), viewers: new Set(list(req.p.Arraylist))
  });
  res.json({ success: 1 });
});
// Arraylist is the viewer, User the person shared; only a viewer that person named sees it.
backend.get('/test1.php', (req, res) => {
  const l = locations.get(req.p.User);
  if (!l || !l.viewers.has(req.p.Arraylist)) {
    return res.json({ success: 0, message: 'No location shared with you' });
  }
  res.json({ products: [{ User: req.p.User, Battery: l.battery, Speed: l.speed, Latitude: l.lat,
    Longitude: l.lng, Time: l.time, Signal: l.signal }] });
});
backend.post('/delete.php', (req, res) => {
  locations.delete(req.p.Users);
  res.json({ success: 1 });
});
backend.post('/deleteMap.php', (req, res) => {
  const l = locations.get(req.p.Users);
  if (l) l.viewers.delete(req.p.Arraylist);
  res.json({ success: 1 });
});

// --- the one-time code service ---------------------------------------------------------------
const codes = new Map();   // number -> code
const inbox = new Map();   // number -> messages delivered to that phone

backend.post('/otp/send', (req, res) => {
  const number = req.p.number;
  if (!/^[0-9]{10}$/.test(number || '')) return res.status(400).json({ error: 'invalid number' });
  const code = String(crypto.randomInt(100000, 1000000));
  codes.set(number, code);
  if (!inbox.has(number)) inbox.set(number, []);
  inbox.get(number).push({ from: 'Drarevio', body: `Your Drarevio code is ${code}` });
  res.json({ sent: true });
});
backend.post('/otp/verify', (req, res) => {
  const code = codes.get(req.p.number);
  if (!code || code !== req.p.code) return res.status(401).json({ verified: false });
  codes.delete(req.p.number);
  res.json({ verified: true });
});
backend.get('/otp/inbox', (req, res) => res.json(inbox.get(req.p.number) || []));

async function main() {
  const parse = new ParseServer({
    databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://postgres@localhost:54329/drarevio',
    cloud: path.join(__dirname, '..', '..', 'cloud', 'main.js'),
    appId: 'drarevio',
    clientKey: 'drarevio-client',
    masterKey: 'drarevio-master',
    serverURL: `http://localhost:${PARSE_PORT}/parse`,
    enforcePrivateUsers: false,
    allowClientClassCreation: true,
    push: { adapter: pushAdapter },
    logLevel: 'warn'
  });
  await parse.start();
  const app = express();
  app.use('/parse', parse.app);
  app.listen(PARSE_PORT, '127.0.0.1');
  backend.listen(BACKEND_PORT, '127.0.0.1');
  https.createServer({ key: fs.readFileSync(path.join(TLS, 'key.pem')), cert: fs.readFileSync(path.join(TLS, 'cert.pem')) },
    backend).listen(BACKEND_TLS_PORT, '127.0.0.1');
  console.log(`Parse on ${PARSE_PORT}, backend on ${BACKEND_PORT} and ${BACKEND_TLS_PORT}`);
}

main().catch(e => { console.error(e); process.exit(1); });
