// Stand-in for the Xiaoneng chat SDK's chat screen: an empty screen, no chat service behind it.
package cn.xiaoneng.activity;

import android.app.Activity;

public class ChatActivity extends Activity {
}
