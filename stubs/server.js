// Stand-in for the helpdesk server, which can't be had here: a small working replacement with
// state, serving only the calls of the app's jobs at the paths of manager/HDUrl.java.
// Run: node stubs/server.js  (127.0.0.1, port from PORT, default 8090; data from DATA, default
// server-data.json beside this file). PUTs and logins write their changes back to that file;
// session tokens live in memory, so a restart drops them.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const dataFile = process.env.DATA || path.join(__dirname, 'server-data.json');
const mediaDir = path.join(__dirname, 'media');
const data = JSON.parse(fs.readFileSync(dataFile, 'utf8'));
const tokens = {};

function save() {
  fs.writeFileSync(dataFile, JSON.stringify(data, null, 2) + '\n');
}

// what the app may see of an agent: no passwords, no IM account
function publicAgent(agent) {
  const copy = Object.assign({}, agent);
  delete copy.password;
  delete copy.easemobId;
  delete copy.easemobPassword;
  return copy;
}

function user(userId) {
  const agent = data.agents.find((a) => a.userId === userId);
  return agent ? publicAgent(agent) : data.visitors.find((v) => v.userId === userId) || { userId };
}

function message(m) {
  const copy = Object.assign({}, m, { fromUser: user(m.from), toUser: user(m.to) });
  delete copy.from;
  delete copy.to;
  return copy;
}

function sessionOf(s) {
  const messages = data.messages.filter((m) => m.sessionServiceId === s.serviceSessionId);
  const last = messages.reduce((a, b) => (!a || b.timestamp > a.timestamp ? b : a), null);
  return {
    serviceSessionId: s.serviceSessionId,
    chatGroupId: s.chatGroupId,
    originType: s.originType,
    createDateTime: s.createDateTime,
    unReadMessageCount: s.unReadMessageCount,
    hasUnReadMessage: s.unReadMessageCount > 0,
    user: user(s.visitorId),
    lastChatMessage: last ? message(last) : null,
  };
}

function parseBody(req, text) {
  if (!text) return {};
  if ((req.headers['content-type'] || '').startsWith('application/x-www-form-urlencoded')) {
    return Object.fromEntries(new URLSearchParams(text));
  }
  return JSON.parse(text);
}

function tokenAgent(req) {
  const cookie = req.headers.cookie || '';
  const pair = cookie.split(';').map((p) => p.trim().split('=')).find((p) => p[0] === 'SESSION');
  const userId = pair && tokens[pair[1]];
  return userId && data.agents.find((a) => a.userId === userId);
}

function login(body) {
  const agent = data.agents.find((a) => a.username === body.username && a.password === body.password);
  if (!agent) return [400, { error: '用户名或密码错误' }];
  const token = crypto.randomBytes(16).toString('hex');
  tokens[token] = agent.userId;
  if (body.status) {
    agent.status = body.status;
    save();
  }
  return [200, { success: true, agentUser: publicAgent(agent), token: { name: 'SESSION', value: token } }];
}

// [method, path pattern, handler(agent, params, query, body) -> [status, answer]]
const routes = [
  ['GET', /^\/v1\/agents\/me\/imuser$/, (me) =>
    [200, { appKey: data.appKey, imUser: { easemobId: me.easemobId, easemobPassword: me.easemobPassword } }]],
  ['GET', /^\/v1\/agents\/me\/sessions$/, (me) =>
    [200, { data: data.sessions.filter((s) => s.agentUserId === me.userId).map(sessionOf) }]],
  ['GET', /^\/v1\/tenants\/(\d+)\/options$/, (me, p) =>
    [200, { data: data.options.filter((o) => String(o.tenantId) === p[1]) }]],
  ['PUT', /^\/v1\/agents\/([^/]+)$/, (me, p, q, body) => {
    if (p[1] !== me.userId) return [403, { error: 'only your own settings' }];
    me.maxServiceSessionCount = Number(body.maxServiceUserNumber);
    if (body.status) me.status = body.status;
    save();
    return [200, publicAgent(me)];
  }],
  ['GET', /^\/v1\/sessions\/([^/]+)\/messages$/, (me, p, q) => {
    const after = Number(q.get('afterSeqId') || 0);
    return [200, { data: data.messages
      .filter((m) => m.sessionServiceId === p[1] && m.sessionServiceSeqId > after).map(message) }];
  }],
  ['GET', /^\/v1\/agents\/([^/]+)\/messages$/, (me, p) =>
    [200, { data: data.agentMessages.filter((m) => (m.from === me.userId && m.to === p[1]) ||
      (m.from === p[1] && m.to === me.userId)).map(message) }]],
  ['GET', /^\/v1\/tenants\/\d+\/sessions\/([^/]+)\/evaluation$/, (me, p) =>
    withSession(p[1], (s) => ({ data: [s.evaluation] }))],
  ['GET', /^\/v1\/tenants\/\d+\/sessions\/([^/]+)\/comment$/, (me, p) =>
    withSession(p[1], (s) => ({ serviceSessionId: s.serviceSessionId, comment: s.comment }))],
  ['GET', /^\/v1\/tenants\/\d+\/sessions\/([^/]+)\/summary$/, (me, p) =>
    withSession(p[1], (s) => ({ data: s.summary }))],
  ['GET', /^\/v1\/tenants\/(\d+)\/categories$/, (me, p) =>
    [200, { data: data.categories.filter((c) => String(c.tenantId) === p[1]) }]],
  ['GET', /^\/v1\/visitors\/([^/]+)\/tags$/, (me, p) =>
    [200, { data: data.visitorTags.filter((t) => t.visitorUserId === p[1]) }]],
  ['PUT', /^\/v1\/visitors\/([^/]+)\/tags\/(\d+)$/, (me, p, q, body) => {
    const tag = data.visitorTags.find((t) => t.visitorUserId === p[1] && String(t.userTagId) === p[2]);
    if (!tag) return [404, { error: 'no such tag' }];
    tag.checked = body.checked === true || body.checked === 'true';
    save();
    return [200, tag];
  }],
];

function withSession(id, answer) {
  const s = data.sessions.find((x) => x.serviceSessionId === id);
  return s ? [200, answer(s)] : [404, { error: 'no such session' }];
}

const server = http.createServer((req, res) => {
  let text = '';
  req.setEncoding('utf8');
  req.on('data', (chunk) => { text += chunk; });
  req.on('end', () => {
    const url = new URL(req.url, 'http://localhost');
    const reply = (status, answer) => {
      res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
      res.end(JSON.stringify(answer));
    };
    try {
      if (req.method === 'POST' && url.pathname === '/v1/login') return reply(...login(parseBody(req, text)));
      // media files need no session: XUtil.DownloadFile sends no cookie
      const media = url.pathname.match(/^\/v1\/media\/([\w.-]+)$/);
      if (req.method === 'GET' && media && fs.existsSync(path.join(mediaDir, media[1]))) {
        res.writeHead(200, { 'Content-Type': 'image/png' });
        return res.end(fs.readFileSync(path.join(mediaDir, media[1])));
      }
      const me = tokenAgent(req);
      if (!me) return reply(401, { error: 'no valid session' });
      for (const [method, pattern, handler] of routes) {
        const params = url.pathname.match(pattern);
        if (req.method === method && params) return reply(...handler(me, params, url.searchParams, parseBody(req, text)));
      }
      reply(404, { error: 'not found' });
    } catch (e) {
      reply(400, { error: String(e.message) });
    }
  });
});

server.listen(Number(process.env.PORT || 8090), '127.0.0.1', () => {
  console.log('helpdesk server stand-in on http://127.0.0.1:' + server.address().port);
});
