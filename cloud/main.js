// The app's own server logic: each request the app makes of another phone is pushed, with the
// params as the push data, to the channel of the number in people_number (one number, or a list
// written as ["a","b"]). deleteUserWithId deletes the signed-in user.

const PUSHED = ['ToTrack1', 'GetTrack1', 'AcceptTrack1', 'AcceptMap1', 'AcceptEmergency1', 'Denied1',
  'Block1', 'UnBlock1', 'StopTrack1', 'StopMap1', 'Message1', 'Emergency1', 'EmergencyNeeded1'];

function channels(peopleNumber) {
  return String(peopleNumber || '').replace(/[\[\]"]/g, '').split(',')
    .map(n => n.trim()).filter(n => n.length > 0);
}

for (const name of PUSHED) {
  Parse.Cloud.define(name, async request => {
    const to = channels(request.params.people_number);
    if (to.length === 0) {
      throw new Parse.Error(Parse.Error.INVALID_QUERY, 'people_number is missing');
    }
    await Parse.Push.send({ channels: to, data: request.params }, { useMasterKey: true });
    return 'sent';
  });
}

Parse.Cloud.define('deleteUserWithId', async request => {
  if (!request.user || request.user.id !== request.params.userId) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'only the signed-in user deletes itself');
  }
  const user = await new Parse.Query(Parse.User).get(request.params.userId, { useMasterKey: true });
  await user.destroy({ useMasterKey: true });
  return 'deleted';
});
