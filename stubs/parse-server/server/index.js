// The app's Parse backend for tests and the start command: the real Parse Server from npm
// (parse-server, see package.json) on 127.0.0.1:1337/parse, backed by PostgreSQL 15, configured
// for this project (app id / client key match the manifest meta-data com.parse.APPLICATION_ID /
// com.parse.CLIENT_KEY). Push delivery (GCM/FCM) can't be had here: the recording push adapter
// below is its stand-in. cloud.js holds the Cloud Code function the app's ParseApi.push calls.
// Started by ../start-parse.sh, stopped by ../stop-parse.sh.
// package.json pins router 2.2.0 (express's router, which parse-server's PromiseRouter uses for
// batch requests and Cloud Code's direct access): from 2.3.0 on, Layer.match no longer stores
// the route params that PromiseRouter reads, and those requests fail with "Cannot convert
// undefined or null to object".
// All settings can be overridden through environment variables.
// The start script finds this process through the pid file it asks for.
if (process.env.PARSE_PID_FILE) {
  require('fs').writeFileSync(process.env.PARSE_PID_FILE, String(process.pid));
}
// No ./logs folder (file logging is set up when parse-server is first
// required): everything goes to stdout/stderr, i.e. the start script's log.
process.env.PARSE_SERVER_LOGS_FOLDER ??= 'null';
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

// Recording push adapter: parse-server has no push without an adapter
// ("Missing push configuration", code 115). This one sends nothing; it keeps
// every push (payload + target installations) so tests can inspect it at
// GET /test/pushes (DELETE clears). Disable with PARSE_PUSH_RECORD=0.
const recordedPushes = [];
const recordingPushAdapter = {
  getValidPushTypes: () => ['android', 'ios', 'gcm', 'fcm'],
  send(body, installations, pushStatusId) {
    recordedPushes.push({
      at: new Date().toISOString(),
      pushStatusId,
      body,
      installations: installations.map((i) => ({
        objectId: i.objectId,
        installationId: i.installationId,
        deviceType: i.deviceType,
        deviceToken: i.deviceToken,
        channels: i.channels,
      })),
    });
    return Promise.resolve(
      installations.map((i) => ({
        transmitted: true,
        device: { deviceType: i.deviceType, deviceToken: i.deviceToken },
      }))
    );
  },
};
const recordPush = process.env.PARSE_PUSH_RECORD !== '0';

const port = parseInt(process.env.PARSE_PORT || '1337', 10);
const host = '127.0.0.1';
const mount = '/parse';

async function main() {
  const t0 = Date.now();
  const server = new ParseServer({
    appId: process.env.PARSE_APP_ID || 'testAppId',
    clientKey: process.env.PARSE_CLIENT_KEY || 'testClientKey',
    masterKey: process.env.PARSE_MASTER_KEY || 'testMasterKey',
    databaseURI:
      process.env.PARSE_DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/parse',
    serverURL: `http://${host}:${port}${mount}`,
    // Parse Server >= 6 refuses to create classes from the client by default;
    // the old hosted parse.com (and the Android app) relied on it.
    allowClientClassCreation: true,
    // Parse Server >= 6 makes new users readable by themselves only; the app reads other users
    // (companions' names and pictures, look-up by e-mail) as the old hosted parse.com allowed.
    enforcePrivateUsers: false,
    // Parse Server hides every user's e-mail from other users; signed in, the app shows the
    // sender's e-mail in an invitation's notification, as the old hosted parse.com returned it.
    protectedFields: { _User: { '*': ['email'], authenticated: [] } },
    // The default files adapter is GridFS (MongoDB only): with Postgres, file
    // uploads fail with code 130 unless another adapter is set. Files go to
    // ./files/<filesSubDirectory> relative to the working directory.
    filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'data' }),
    // Uploads are allowed only for logged-in users by default; allow all for tests.
    fileUpload: { enableForPublic: true, enableForAnonymousUser: true },
    ...(recordPush ? { push: { adapter: recordingPushAdapter } } : {}),
    cloud: require('path').join(__dirname, 'cloud.js'),
    logLevel: process.env.PARSE_LOG_LEVEL || 'info',
  });
  await server.start();
  const app = express();
  if (recordPush) {
    app.get('/test/pushes', (req, res) => res.json(recordedPushes));
    app.delete('/test/pushes', (req, res) => {
      recordedPushes.length = 0;
      res.json({});
    });
  }
  app.use(mount, server.app);
  app.listen(port, host, () => {
    console.log(`parse-server listening on http://${host}:${port}${mount} (${Date.now() - t0} ms)`);
  });
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
