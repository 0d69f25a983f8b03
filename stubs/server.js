// Stand-in for the platform's backend, which can't be had here: a small HTTP server that follows the
// backend contract (../shared/PROJECT.md), computes its answers from seed.json's data and the requests,
// and keeps everything in memory. Usage: node stubs/server.js [port] (default 8080; 0 picks a free
// one). It listens on this machine only and prints the base URL once it does.
const http = require('http');
const crypto = require('crypto');
require('dns').setDefaultResultOrder('ipv4first');

const db = JSON.parse(require('fs').readFileSync(`${__dirname}/seed.json`, 'utf8'));
const tokens = new Set();

const fail = (status, message) => { throw Object.assign(new Error(message), { status }); };
const restaurant = (id, status = 404) => db.restaurants.find(r => r.id === id) || fail(status, 'No such restaurant');
const listing = ({ menu, ...rest }) => rest;

function quote(req) {
  const r = restaurant(req.restaurantId, 400);
  if (!req.lines || !req.lines.length) fail(400, 'The basket is empty');
  let subtotal = 0;
  for (const line of req.lines) {
    const item = r.menu.find(i => i.id === line.itemId) || fail(400, 'No such menu item');
    const options = line.optionIds.map(id => item.options.find(o => o.id === id) || fail(400, 'No such option'));
    subtotal += (item.priceCents + options.reduce((sum, o) => sum + o.priceCents, 0)) * line.quantity;
  }
  const tip = req.tipCents || 0;
  return { r, q: { subtotalCents: subtotal, deliveryFeeCents: r.deliveryFeeCents, tipCents: tip,
    totalCents: subtotal + r.deliveryFeeCents + tip, currencyCode: r.currencyCode } };
}

function book(list, body, status, ...fields) {
  if (!body.pickup || !body.dropoff) fail(400, 'A pickup and a drop-off are needed');
  const booking = { id: crypto.randomUUID(), ...Object.fromEntries(fields.map(f => [f, body[f] || ''])), status };
  list.unshift(booking);
  return booking;
}

const routes = {
  'POST /api/auth/login': b => {
    const account = db.accounts.find(a => a.email === b.email && a.password === b.password);
    if (!account) fail(401, 'Wrong email or password');
    if (account.accountType !== b.accountType) fail(401, `This is not a ${b.accountType.toLowerCase()} account`);
    const token = crypto.randomUUID();
    tokens.add(token);
    return { token };
  },
  'GET /api/restaurants': () => db.restaurants.map(listing),
  'GET /api/restaurants/:id': (b, [id]) => listing(restaurant(id)),
  'GET /api/restaurants/:id/menu': (b, [id]) => restaurant(id).menu,
  'GET /api/market/settings': (b, p, query) =>
    ({ foodTypes: db.foodTypes, tipOptionsCents: db.tipOptionsCents[query.get('currency')] }),
  'POST /api/orders/quote': b => quote(b).q,
  'POST /api/orders': b => {
    const { r, q } = quote(b);
    if (!r.open && !b.time) fail(400, `${r.name} is closed now: choose a time`);
    if (b.method === 'WALLET') {
      const wallet = db.wallet;
      if (wallet.currencyCode !== q.currencyCode || wallet.balanceCents < q.totalCents) fail(400, "Your wallet balance doesn't cover this order");
      wallet.balanceCents -= q.totalCents;
    }
    const order = { id: crypto.randomUUID(), number: Math.max(0, ...db.orders.map(o => o.number)) + 1,
      restaurantName: r.name, status: 'PLACED', totalCents: q.totalCents, currencyCode: q.currencyCode };
    db.orders.unshift(order);
    return order;
  },
  'GET /api/orders': () => db.orders,
  'GET /api/wallet': () => ({ ...db.wallet, choices: db.refunds.filter(f => !f.destination) }),
  'POST /api/orders/:orderId/refunds/:refundId/choose': (b, [orderId, refundId]) => {
    const refund = db.refunds.find(f => f.orderId === orderId && f.id === refundId && !f.destination)
      || fail(404, 'No refund waiting for a destination');
    refund.destination = b.destination;
    if (b.destination === 'WALLET') db.wallet.balanceCents += refund.amountCents;
    return db.refunds.filter(f => f.orderId === orderId);
  },
  'GET /api/legal': () => db.legal,
  'GET /api/rides/options': () => ({ enabled: db.ridesEnabled }),
  'GET /api/rides': () => db.rides,
  'POST /api/rides': b => book(db.rides, b, 'REQUESTED', 'pickup', 'dropoff'),
  'GET /api/parcels': () => db.parcels,
  'POST /api/parcels': b => book(db.parcels, b, 'BOOKED', 'pickup', 'dropoff', 'description'),
};
const table = Object.entries(routes).map(([key, f]) => [new RegExp(`^${key.replace(/:\w+/g, '([^/]+)')}$`), f]);

const server = http.createServer((req, res) => {
  let data = '';
  req.on('data', chunk => { data += chunk; }).on('end', () => {
    let status = 200;
    let out;
    try {
      const url = new URL(req.url, 'http://localhost');
      const key = `${req.method} ${url.pathname}`;
      const bearer = (req.headers.authorization || '').replace(/^Bearer /, '');
      if (key !== 'POST /api/auth/login' && !tokens.has(bearer)) fail(401, 'Sign in first');
      const [re, f] = table.find(([re]) => re.test(key)) || fail(404, 'Not found');
      out = f(data ? JSON.parse(data) : {}, key.match(re).slice(1), url.searchParams);
    } catch (e) {
      status = e.status || 400;
      out = { message: e.message };
    }
    res.writeHead(status, { 'Content-Type': 'application/json' }).end(JSON.stringify(out));
  });
});
server.listen(Number(process.argv[2] ?? 8080), 'localhost', () => {
  console.log(`listening on http://localhost:${server.address().port}`);
});
