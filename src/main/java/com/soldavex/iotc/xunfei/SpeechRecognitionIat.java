/*
 * Drives voice control of a pan-tilt camera with the iFlytek speech SDK. startRecognize builds a
 * recognizer, configures it through setParam and listens, and onEndOfSpeech restarts listening on
 * the same recognizer. Each result is searched for a direction, end or exit keyword and forwarded
 * to the IPCamPTZ callback. A recognized command triggers a spoken "好的". onSpeakBegin destroys the
 * recognizer, and onCompleted rebuilds it and listens again unless the over flag was set by
 * stopRecognize. The listeners share mAsr, mTts, over and mIPCamPTZ.
 */
package com.soldavex.iotc.xunfei;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

public class SpeechRecognitionIat {

    private String TAG = "SpeechRecognition";

    private Activity mActy;
    // 语音听写对象
    private SpeechRecognizer mAsr;
    // 语音合成对象
    private SpeechSynthesizer mTts;

    private Toast mToast;

    // 听写引擎类型
    private String mEngineType = "cloud";

    private SharedPreferences mSharedPreferences;

    /**
     * Callback for recognized commands: the four directions and over() for movement or stop,
     * start(false) when a command is recognized, start(true) after the spoken reply finishes, plus
     * the raw text and microphone volume.
     */
    public interface IPCamPTZ{
        void start(boolean b);
        void up();
        void down();
        void left();
        void right();
        void over();
        void onResult(String result);
        void onVolumeChanged(int volume, byte[] data);
    }
    /**
     * Stays null until setIPCamPTZ is called. Direction keywords then log and do nothing, while
     * end/exit still stop recognition and speak.
     */
    private IPCamPTZ mIPCamPTZ = null;

    /**
     * Construction creates the SDK utility and both engines through init, but nothing listens
     * until startRecognize.
     */
    public SpeechRecognitionIat(Activity acty) {
        mActy = acty;
        init();
    }

    /**
     * 识别到指令后延迟 DELAYTIME 毫秒再开始语音合成
     */
    private Handler mHandler = new Handler();
    /**
     * Gap in milliseconds between a direction command and the spoken "好的".
     */
    private final int DELAYTIME = 500;


    private void init() {

        // The SDK utility must be created before either engine below is created.
        SpeechUtility.createUtility(mActy, "appid=" + "YOUR_APP_ID");

        // One Toast is reused, so each new tip replaces the text of the previous one.
        mToast = Toast.makeText(mActy, "", Toast.LENGTH_SHORT);
        // 初始化无UI识别对象
        mAsr = SpeechRecognizer.createRecognizer(mActy, mInitListener);

        // setParam reads the VAD timeouts and punctuation setting from this package-named
        // preferences file.
        mSharedPreferences = mActy.getSharedPreferences(mActy.getPackageName(), Context.MODE_PRIVATE);

        //语音合成
        //创建SpeechSynthesizer对象
        mTts = SpeechSynthesizer.createSynthesizer(mActy, mInitListener);
    }
    /**
     * 合成回调监听。
     */
    private SynthesizerListener mSynListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            // The recognizer is stopped and destroyed while the reply is spoken. onCompleted
            // creates a replacement, because this instance cannot be reused after destroy().
            if (null != mAsr) {
                // 开始合成时停止并释放识别对象
                mAsr.stopListening();
                mAsr.cancel();
                mAsr.destroy();
            }
        }

        @Override
        public void onSpeakPaused() {
        }
        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {
        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {
        }

        @Override
        public void onCompleted(SpeechError speechError) {
            // over is true only after stopRecognize, so an end/exit reply does not restart
            // listening. Otherwise a fresh recognizer must get its parameters from setParam before
            // startListening.
            if (!over) {
                mAsr = SpeechRecognizer.createRecognizer(mActy, mInitListener);
                setParam();
                mAsr.startListening(mRecognizerListener);
            }
            // This call runs even when listening was not resumed, for example after an end/exit
            // reply.
            if (mIPCamPTZ != null)
                mIPCamPTZ.start(true);
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };


    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // The recognizer and the synthesizer share this listener, so a failure in either shows
            // the same toast.
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败," + "错误码：" + code);
                Log.d(TAG, "初始化失败," + "错误码：" + code);
            }
        }
    };

    private void showTip(final String text) {
        // Posting to the UI thread lets showTip be called from any callback thread.
        mActy.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast.setText(text);
                mToast.show();
            }
        });
    }

    public void setIPCamPTZ(IPCamPTZ ipCamPTZ) {
        mIPCamPTZ = ipCamPTZ;
    }

    /**
     * Needs both mAsr and mTts to be non-null. Passing null for "params" clears earlier settings.
     * The defaults are a 10000 ms start-of-speech timeout, a 3000 ms end-of-speech silence and no
     * punctuation.
     */
    public void setParam() {
        // 清空参数
        mAsr.setParameter("params", null);
        // 设置听写引擎
        mAsr.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mAsr.setParameter("result_type", "json");
        // 设置语言
        mAsr.setParameter("language", "zh_cn");
        // 设置语言区域
        mAsr.setParameter("accent", "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mAsr.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "10000"));
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mAsr.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "3000"));
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mAsr.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "0"));
        // 设置音频保存格式和路径
        mAsr.setParameter("audio_format", "wav");
        mAsr.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");


        // The synthesizer settings are applied again on every call, whenever a new recognizer is
        // configured.
        mTts.setParameter("voice_name", "xiaoyan");// 设置发音人
        mTts.setParameter("speed", "50");// 设置语速
        mTts.setParameter("volume", "80");// 设置音量
        mTts.setParameter("engine_type", "cloud"); //设置云端
    }


    /**
     * Set by stopRecognize and cleared by startRecognize. onCompleted checks it to decide whether
     * to listen again.
     */
    private boolean over = false;
    /**
     * Return code of the latest startListening in startRecognize. Any value other than
     * ErrorCode.SUCCESS is shown as a tip.
     */
    int ret = 0;     //用于后面的判断

    /**
     * Every call creates a new recognizer and resets over, so recognition can be restarted after
     * an end/exit command.
     */
    public void startRecognize() {
        over = false;
        mAsr = SpeechRecognizer.createRecognizer(mActy, mInitListener);
        setParam();
        ret = mAsr.startListening(mRecognizerListener);
        if (ret != ErrorCode.SUCCESS) {
            showTip("听写失败,错误码：" + ret);
        }
    }

    /**
     * over is set before teardown so that a reply still being spoken will not recreate the
     * recognizer when it completes.
     */
    public void stopRecognize() {
        over = true;
        if (null != mAsr) {
            // 退出时释放连接
            mAsr.stopListening();
            mAsr.cancel();
            mAsr.destroy();
            Log.i(TAG, "[stopRecognize]-停止语音识别");
        }

        if (mIPCamPTZ != null)
            mIPCamPTZ.over();
    }

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            Log.d(TAG, "onBeginOfSpeech--");
        }

        @Override
        public void onError(SpeechError error) {
            Log.d(TAG, "onError Code:" + error.getErrorCode());
        }

        @Override
        public void onEndOfSpeech() {
            // Listening restarts as soon as the speaker pauses, which keeps recognition continuous
            // until a command leads to teardown.
            Log.d(TAG, "onEndOfSpeech ");
            // 说话结束后重新开始听写
            mAsr.startListening(mRecognizerListener);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            if (results != null) {
                Log.d(TAG, "recognizer result：" + results.getResultString());
                // JsonParser turns the JSON result into plain text, which is used for both the
                // callback and the keyword search.
                String text = JsonParser.parseIatResult(results.getResultString());
                Log.d(TAG, "recognizer text：" + text);

                // Every result, whatever its isLast value, is forwarded before keyword matching.
                if(mIPCamPTZ != null)
                    mIPCamPTZ.onResult(text);

                // Keywords are plain substring checks tested in order, and the first match wins.
                // For example "左上" counts only as left, and "上下" only as up.
                if (text.indexOf("左") != -1) {
                    Log.d(TAG, " mAsr.left()");
                    if (mIPCamPTZ != null) {
                        mIPCamPTZ.left();
                        mIPCamPTZ.start(false);
                        // Speaking starts after DELAYTIME ms. onSpeakBegin then destroys the
                        // recognizer and onCompleted rebuilds it.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTts.startSpeaking("好的", mSynListener);
                            }
                        }, DELAYTIME);
                    }
                } else if (text.indexOf("右") != -1) {
                    Log.d(TAG, " mAsr.right()");
                    if (mIPCamPTZ != null) {
                        mIPCamPTZ.right();
                        mIPCamPTZ.start(false);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTts.startSpeaking("好的", mSynListener);
                            }
                        }, DELAYTIME);
                    }

                } else if (text.indexOf("上") != -1) {
                    Log.d(TAG, " mAsr.up()");
                    if (mIPCamPTZ != null) {
                        mIPCamPTZ.up();

                        mIPCamPTZ.start(false);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTts.startSpeaking("好的", mSynListener);
                            }
                        }, DELAYTIME);
                    }
                } else if (text.indexOf("下") != -1) {
                    Log.d(TAG, " mAsr.down()");
                    if (mIPCamPTZ != null) {
                        mIPCamPTZ.down();
                        mIPCamPTZ.start(false);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTts.startSpeaking("好的", mSynListener);
                            }
                        }, DELAYTIME);
                    }
                } else if (text.indexOf("结束") != -1) {
                    Log.d(TAG, " mAsr.down()");
                    // stopRecognize sets over, so the reply below is spoken without the recognizer
                    // starting again afterwards.
                    stopRecognize();
                    showTip("结束");
                    if (mIPCamPTZ != null)
                        mIPCamPTZ.start(false);
                    // The reply is spoken at once, with no delay and even when no callback is set.
                    mTts.startSpeaking("好的",mSynListener);
                } else if (text.indexOf("退出") != -1) {
                    Log.d(TAG, " mAsr.down()");
                    stopRecognize();
                    showTip("退出");
                    if (mIPCamPTZ != null)
                        mIPCamPTZ.start(false);
                    mTts.startSpeaking("好的", mSynListener);

                }

            } else {
                Log.d(TAG, "recognizer result : null");
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

            if (mIPCamPTZ != null) {
                // Volume updates go only to the callback. The recognition flow does not use them.
                mIPCamPTZ.onVolumeChanged(volume, data);
            }

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            Log.d(TAG, "onEvent---eventType:" + eventType);
            // 获取与云端的会话id
            if (20001 == eventType) {
                String sid = obj.getString("session_id");
                Log.d(TAG, "session id =" + sid);
            }
        }
    };

}
