/*
 * Runs a started service that keeps the radio's foreground notification in step with play/pause
 * and stop commands. Each start command copies the station extras into fields. A start without the
 * isNotification extra toggles playState and rebuilds the notification through updateNotification,
 * which calls startForeground. The notification's two buttons send back those same fields plus
 * isNotification and a flag, and any start carrying isNotification is rebroadcast with all its
 * extras to MediaPlayerRadio1.ACTION_RADIO. Flag "2" removes the notification through
 * CancelNotifyid and sets playState to CONTROL_PAUSE.
 */
package com.cylanor.android.radio.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.cylanor.android.ykvideo.MediaPlayerRadio1;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.RadioActivity;

/**
 * <br>类描述:启动服务播放
 * <br>功能详细描述:
 */
public class StartRadioService1 extends Service {

    /**
     * Station details from the most recent start command; both notification button intents copy
     * them, so each button sends back the same station.
     */
    String url;
    String flag;
    String title;
    String program;
    String currentPlay;
    String id;
    // 通知栏
    public static final int notifyid = 1111;

    public static final String TAG = "StartRadioService";

    public static final String UPDATE_JM = "update_jm";

    /**
     * Starts at 0, which matches none of the constants below; only onStartCommand changes it.
     */
    private int playState;
    public static final int CONTROL_PLAY = 1;
    public static final int CONTROL_PAUSE = 2;
    public static final int CONTROL_STOP = 3;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent means the system restarted the service, and the stored fields are
            // left as they were.
            return START_STICKY_COMPATIBILITY;
        } else {
            // Every non-null start must carry extras, since getExtras() is used without a check; a
            // missing key just leaves that field null.
            url = intent.getExtras().getString("url");
            flag = intent.getExtras().getString("flag");
            title = intent.getExtras().getString("title");
            program = intent.getExtras().getString("program");
            currentPlay = intent.getExtras().getString("currentPlay");
            id = intent.getExtras().getString("id");
            if (intent.hasExtra("isNotification")) {
                // A notification button: the player acts on it, and its play/pause starts this
                // service again with flag "3", which updates the notification.
                sendBroadcast(new Intent(MediaPlayerRadio1.ACTION_RADIO).putExtras(intent));
            }
            // Flag "2" is checked whatever else the intent holds, so the stop button's intent is
            // both rebroadcast and handled here, while the play button's flag "3" intent, which
            // also carries isNotification, changes neither playState nor the notification.
            if ("2".equals(flag)) {
                CancelNotifyid();
                // the stop button leaves the player paused
                playState = CONTROL_PAUSE;
            } else if (!intent.hasExtra("isNotification")) {
                // Flag "3" follows the player's play/pause toggle, which starts out playing.
                playState = playState == CONTROL_PAUSE ? CONTROL_PLAY : CONTROL_PAUSE;
                // From the initial 0 the first start gives CONTROL_PAUSE, so the notification
                // shows 已暂停 with the play icon; a second start gives CONTROL_PLAY, and after a
                // flag "2" stop the next start again gives CONTROL_PLAY.
                updateNotification(title, currentPlay, playState, playState == CONTROL_PLAY);
            }
        }
        // Returns the default start mode of Service, not the START_STICKY_COMPATIBILITY used for a
        // null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * <br>功能描述:pauseMusicIntent
     * <br>功能详细描述:
     * <br>注意:
     * @return
     */
    private PendingIntent pauseMusicIntent() {
        //			点击广播action
        Intent buttonIntent = new Intent("cn.lgy.qbbfq.radio");
//			标志符
        buttonIntent.putExtra("isNotification", CONTROL_PAUSE);
        // isNotification holds CONTROL_PAUSE here, but onStartCommand only checks that the extra
        // is present; the value travels on in the rebroadcast.
        buttonIntent.putExtra("title", title);
        buttonIntent.putExtra("url", url);
        buttonIntent.putExtra("id", id);
        buttonIntent.putExtra("program", program);
        buttonIntent.putExtra("currentPlay", currentPlay);
        buttonIntent.putExtra("flag", "3");
        // Request code 0 here and 1 in stopMusicIntent keep the two PendingIntents apart: both use
        // one action and extras do not count when PendingIntents are matched, so with
        // FLAG_UPDATE_CURRENT a shared code would let one button's extras overwrite the other's.
        return PendingIntent.getService(this, 0, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * <br>功能描述: 停止音乐播放按钮
     * <br>功能详细描述:
     * <br>注意:
     * @return
     */
    private PendingIntent stopMusicIntent() {
        //			点击广播action

        Intent buttonIntent = new Intent("cn.lgy.qbbfq.radio");
//			标志符
        buttonIntent.putExtra("isNotification", CONTROL_STOP);
        buttonIntent.putExtra("title", title);
        buttonIntent.putExtra("url", url);
        buttonIntent.putExtra("id", id);
        buttonIntent.putExtra("program", program);
        buttonIntent.putExtra("currentPlay", currentPlay);
        // Flag "2" makes onStartCommand drop the notification when this intent arrives.
        buttonIntent.putExtra("flag", "2");

        return PendingIntent.getService(this, 1, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service is driven only by start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("onDestroy", "*******************服务结束******************");
    }

    @SuppressWarnings("deprecation")
    private void updateNotification(String name, String currentPlay, int playState, boolean running) {
        // 显示通知栏
        RemoteViews view_custom = new RemoteViews(getPackageName(), R.layout.radio_notification);
        view_custom.setImageViewResource(R.id.icon, R.drawable.logo);
        view_custom.setTextViewText(R.id.tv_name, name);
        // Only CONTROL_PLAY counts as playing; any other value shows the paused state.
        view_custom.setTextViewText(R.id.tv_state, currentPlay + (playState == CONTROL_PLAY ? " 播放" : " 已暂停"));

        Notification notification = new Notification();
        if (playState == CONTROL_PLAY) {
            // While playing the button shows the stop icon, while paused the play icon; either way
            // a click sends pauseMusicIntent.
            view_custom.setImageViewResource(R.id.iv_play, io.vov.vitamio.R.drawable.ic_stop_media);
        } else {
            view_custom.setImageViewResource(R.id.iv_play, io.vov.vitamio.R.drawable.ic_play_media);
        }
        view_custom.setOnClickPendingIntent(R.id.iv_play, pauseMusicIntent());
        view_custom.setOnClickPendingIntent(R.id.iv_stop, stopMusicIntent());
        notification.contentView = view_custom;
        // An ongoing notification cannot be swiped away by the user.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // The whole notification opens RadioActivity with FLAG_ACTIVITY_NEW_TASK, which an
        // activity start from a non-activity context requires.
        notification.icon = R.drawable.logo;
        // 点击整个通知时 turn to RadioActivity
        notification.contentIntent = PendingIntent.getActivity(StartRadioService1.this, 0, new Intent(StartRadioService1.this, RadioActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
        // Each rebuild reposts under the same notifyid, replacing the previous notification rather
        // than adding one.
        startForeground(notifyid, notification);
    }

    /**
     * 取消通知栏
     * <br>功能详细描述:
     * <br>注意:
     */
    public void CancelNotifyid() {
        // Passing true also removes the notification that startForeground posted.
        stopForeground(true);
    }

}
