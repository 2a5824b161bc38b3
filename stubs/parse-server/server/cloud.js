// Cloud Code of this project's Parse Server (loaded by index.js through the `cloud` option).
// Why a Cloud function for push: the app sends pushes from the device (ParseApi.push: "tell
// companion <userId> about this change"). The hosted Parse of the app's time allowed that as
// "client push"; Parse Server refuses any push without the master key, and the master key must
// not ship in the app. Hosted Parse apps moved such pushes into Cloud Code, which is what this
// does: the SDK calls ParseCloud.callFunctionInBackground("push", {userId, data}) and this
// function sends `data` to the installations of that user (installation.user, set by
// ParseApi.subscribeToPush) with the master key. Delivery itself goes to the push adapter
// (index.js: the recording stand-in).
Parse.Cloud.define('push', async (req) => {
  const where = new Parse.Query(Parse.Installation);
  where.equalTo('user', Parse.User.createWithoutData(req.params.userId));
  // Parse Server only targets installations with a deviceToken unless the query names that
  // field. Tokens come from GCM/FCM registration, which can't happen here (no push service):
  // naming the field with a condition that also holds for "no token" keeps every installation.
  where.notEqualTo('deviceToken', '');
  await Parse.Push.send({ where, data: req.params.data }, { useMasterKey: true });
  return 'success';
});
