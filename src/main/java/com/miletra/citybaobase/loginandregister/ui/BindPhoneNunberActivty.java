/*
 * Collects a phone number, asks the login server whether it is already bound, and if not asks the
 * same server to send a verification code to it. control() wires a clear button and a request
 * button. The request button checks the number against a regex and calls checkBeforeGetCode, which
 * chains the bound check and the code request in one RxJava pipeline run off the main thread. When
 * the code request succeeds, the number and the code returned by the server go to
 * BindPhoneNunberActivty2 and this screen finishes. success() offers a second route to the same
 * next screen, driven by errCode values in a NetWorkInterface response.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.standard.login_new.net.VerificationCodeModel;
import com.miletra.standard.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BindPhoneNunberActivty extends BaseActivity implements NetWorkInterface{
    private EditText miphoneText;
    private ImageView mClearBtn;
    private TextView mTitle;
    private Button mGetBut;
    /**
     * Number the user typed; it is reassigned on each request tap and again just before it is
     * handed to the next screen.
     */
    private  String mPhoneS;
    private static String TAG=BindPhoneNunberActivty.class.getSimpleName();
    String phone = null;
    @Override
    protected void findView() {
        // The layout must be set before the findViewById calls below, otherwise they return null.
        setContentView(R.layout.bind_phone_layout);
        miphoneText=(EditText)findViewById(R.id.iphone);
        mClearBtn=(ImageView)findViewById(R.id.clear_but);
        mTitle=(TextView)findViewById(com.yongchun.library.R.id.title);
        mGetBut=(Button)findViewById(R.id.yanzheng_btn);
    }


    @Override
    protected void setDate() {
        mTitle.setText("绑定手机");
    }

    @Override
    protected void control() {
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miphoneText.setText("");
            }
        });

        mGetBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneS = miphoneText.getText().toString();
                Pattern p2;//判断是否为合法手机号
                Matcher m2;
                // matches() needs the whole string to fit: either exactly 11 digits, or a plus
                // sign followed by at least three digits. For example, "12345678901" and "+861"
                // pass, while "1234" and "123 4567 8901" fail.
                p2 = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
                m2 = p2.matcher(mPhoneS);
                if(m2.matches() && !StringUtil.isEmptyAfterTrim(mPhoneS)){
                    // Passes "1", the text-message type, so the code request later uses the SMS
                    // template.
                    checkBeforeGetCode(miphoneText.getText().toString(),"1");
                }else{
                    Toast.makeText(BindPhoneNunberActivty.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * 检测是否注册后在获取验证码
     */
    private void checkBeforeGetCode(final String phone, final String messageType) {
        JSONObject json = new JSONObject();
        String requestJson = "";
        try {
            json.put("userPhone", phone);
            requestJson = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new Retrofit client is built on every call. The scalars converter is registered first
        // so String bodies stay raw text, which the JSONObject parsing below relies on.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        final VerificationCodeModel codeModel = retrofit.create(VerificationCodeModel.class);
        // flatMap makes the code request depend on the first reply: it is issued only after the
        // bound check returns and does not report the number as taken.
        codeModel.checkPhoneRegisted(requestJson).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String s) {
                LogUtils.getLogger().v(s);
                int data = 0;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // data is read only when the reply has a code key. A reply without that key,
                    // or one that fails to parse, leaves data at 0, and the code request goes
                    // ahead. For example, {"code":1,"data":1} gives 1 and stops the chain, while
                    // {"code":1,"data":0} continues to the code request.
                    if (jsonObject.has("code")){
                        data = jsonObject.getInt("data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (data == 1) {
                    // 此处运行在后台线程，提示需切回主线程
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BindPhoneNunberActivty.this,"该帐号已被绑定",Toast.LENGTH_SHORT).show();
                        }
                    });
                    // An empty Observable completes without emitting, so onNext never runs and the
                    // next screen is not opened.
                    return Observable.empty();
                }
                JSONObject json = new JSONObject();
                String requestJson = "";
                try {
                    json.put("userPhone", phone);
                    json.put("smsType", messageType);
                    json.put("signName", "城市宝");
                    // Type "1" selects the text-message template; any other type gets the voice
                    // template.
                    if(messageType.equals("1"))
                        json.put("templateCode", "SMS_75795097");
                    else
                        json.put("templateCode", "TTS_9575142");
                    requestJson = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Observable<String> stringObservable = codeModel.verCode(requestJson);

                return stringObservable;
             }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
             @Override
             public void onCompleted() {

             }

             @Override
             public void onError(Throwable e) {
                 // Network and parse errors are only logged; no message is shown to the user.
                 Log.v(TAG, String.valueOf(e.getMessage()));
                 e.printStackTrace();

             }

             @Override
             public void onNext(String s) {
                 LogUtils.getLogger().v(s);
                 try {
                     JSONObject j =new JSONObject(s);
                     // code 1 means the code was sent. Its data travels on as the VerCode extra,
                     // and the next screen compares the user's entry against it.
                     if(j.getInt("code")==1) {
                         final String data = j.getString("data");
                         Intent intent = new Intent(BindPhoneNunberActivty.this, BindPhoneNunberActivty2.class);
                         // Uses the phone captured when the request started, so edits made while
                         // the request was in flight do not change the number passed on.
                         mPhoneS = phone;
                         intent.putExtra("IPhoneNum",mPhoneS);
                         intent.putExtra("VerCode",data);
                         startActivity(intent);
                         overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                         // finish() takes this screen off the back stack, so Back on the next
                         // screen does not return here.
                         finish();
                     }else{
                         Toast.makeText(BindPhoneNunberActivty.this,"获取验证码失败",Toast.LENGTH_SHORT).show();
                     }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }
         });

    }

    public void back(View view) {
        finish();
        // The right-slide animation reverses the left-slide used when moving forward.
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    @Override
    public void success(String s, int action) {
        try {
            JSONObject j =new JSONObject(s);
            // errCode 40042 is shown as the number already being bound. A value of 0 moves on with
            // the typed number, but unlike onNext it adds no VerCode extra, so the next screen
            // reads a null code. Any other value shows the server's errMsg.
            if(j.getInt("errCode")==40042){
                Toast.makeText(BindPhoneNunberActivty.this,"此手机已被绑定，请更换新手机",Toast.LENGTH_SHORT).show();
            }else if(j.getInt("errCode")==0) {
                Intent intent = new Intent(BindPhoneNunberActivty.this, BindPhoneNunberActivty2.class);
                mPhoneS = miphoneText.getText().toString();
                intent.putExtra("IPhoneNum",mPhoneS);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                finish();
            }else{
                Toast.makeText(BindPhoneNunberActivty.this,j.getString("errMsg"),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failed(String s, int action) {

    }
}
