// Stand-in for JPush's cn.jpush.android.api.CmdMessage: the parameter type of
// JPushMessageReceiver.onCommandResult, which the app overrides. Nothing here sends commands.
package cn.jpush.android.api;

public class CmdMessage {
}
