// The SDK's JS bridge: every call goes to Java through prompt(); asynchronous calls carry a
// callbackId that Java answers with JSBridge.onCallback(callbackId, result).
var JSBridge = {
  callbacks: {},
  nextId: 1,
  call: function (method, args, callback) {
    args = args || {};
    if (callback) {
      var id = "cb" + (JSBridge.nextId++);
      JSBridge.callbacks[id] = callback;
      args.callbackId = id;
    }
    return prompt(JSON.stringify({clz: "FendedexClient", method: method, args: args}));
  },
  onCallback: function (callbackId, result) {
    var callback = JSBridge.callbacks[callbackId];
    delete JSBridge.callbacks[callbackId];
    if (callback) {
      callback(result);
    }
  }
};
