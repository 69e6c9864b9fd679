/*
 * Shows the user's saved cars. onCreate binds the views with the loading hint hidden, and then
 * GetFavorites posts a signed request with offset 0 and size 10 and fills the list with the parsed
 * rows through lvFavoriteAdapter. AddCarToFavorite posts a signed request for one car id and, when
 * the reply's code is 1, runs GetFavorites again so the list is reloaded. Both requests take the
 * token, user id and transmit key from the app object that GetFavorites stores in xtapp.
 */
package com.gx.xtcx;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.lvAdapter.lvFavoriteAdapter;
import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.SHA256Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteActivity extends AppCompatActivity {

    private ImageView BackMenuBtn;//返回按钮
    private TextView EditFavoriteBtn;//编辑我的收藏
    private TextView textLoadingHint;//加载提示
    private ListView listViewFavorite;//我的收藏

    /**
     * Replaced by each successful GetFavorites reply, and a new adapter is built over it each
     * time.
     */
    private List<Map<String, Object>> listFavorites = null;

    /**
     * Set only in GetFavorites, so AddCarToFavorite depends on GetFavorites having run first, as
     * onCreate ensures.
     */
    private XTApp xtapp;

    /**
     * 功能：添加车辆加入收藏夹
     * @param carId 车辆Id号。
     */
    private void AddCarToFavorite(int carId) {
        String strSecretCode;
        String strMacCode;
        String strRequestCarId;
        String strRequestTime;
        String strRequestToken;
        String strRequestUserUUID;
        String strRequestTransmitKey;

        String retrminfo;

        strRequestTime = PubVoidUtil.getCurrentMillis();
        retrminfo = xtapp.getToken();
        strRequestToken = retrminfo;
        strRequestUserUUID = xtapp.getUserUUID();
        // The id is signed and sent as decimal text, so 42 appears as "carId42" at the front of
        // the digest string, before the time and token.
        strRequestCarId = String.valueOf(carId);

        //将请求的必要参数按ASCII排序，才能进行verifyCode的SHA256单项加密
        strMacCode = "carId" + strRequestCarId
                + "time" + strRequestTime + "token" + retrminfo
                + "userUUID" + strRequestUserUUID + "123456";
        // Signed from the plain token and user id; the encrypted forms replace them only after
        // this.
        strSecretCode = SHA256Utils.getVerifyCode(strMacCode);

        strRequestTransmitKey = xtapp.getTransmitKey();

        //将请求的必要参数token和userUUID加密，准备传输。
        strRequestToken = AESUtils.AESEncrypt(retrminfo, strRequestTransmitKey);
        strRequestUserUUID = AESUtils.AESEncrypt(strRequestUserUUID, strRequestTransmitKey);

        Map<String, String> map = new HashMap<String, String>();
        map.put("token", strRequestToken);
        map.put("time", strRequestTime);
        map.put("userUUID", strRequestUserUUID);
        map.put("carId", strRequestCarId);
        map.put("verifyCode", strSecretCode);

        AsyncThread.connServerThread(0, this, NetInterface.addCarCollectionUrl, map, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String resultBack) {
                try {
                    xtcxJsonPacker.standardHolder response = xtcxJsonPacker.addCarCollection(resultBack);
                    // Only code 1 reloads the list; the server's strInfo is shown in either case.
                    if(response.code == 1) {
                        //更新我的收藏
                        GetFavorites();
                    }

                    PubVoidUtil.ShowToastMessage(FavoriteActivity.this, response.strInfo);
                } catch (Exception ex) {
                    // A reply that cannot be parsed is only logged, with no toast and no reload.
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 功能：获取我的收藏汽车列表
     */
    private void GetFavorites() {
        String strSecretCode;
        String strMacCode;
        // Fixed paging values: every call asks with offset "0" and size "10", and both are part of
        // the digest as well as sent unencrypted.
        String strRequestPageOffset = "0";
        String strRequestPageSize = "10";
        String strRequestTime;
        String strRequestToken;
        String strRequestUserUUID;
        String strRequestTransmitKey;

        String retrminfo;

        // Stored in the field so that the callback and AddCarToFavorite can reach the same app
        // object.
        xtapp = (XTApp)this.getApplicationContext();

        strRequestTime = PubVoidUtil.getCurrentMillis();
        retrminfo = xtapp.getToken();
        strRequestToken = retrminfo;
        strRequestUserUUID = xtapp.getUserUUID();

        //将请求的必要参数按ASCII排序，才能进行verifyCode的SHA256单项加密
        strMacCode = "pageOffset" + strRequestPageOffset + "pageSize" + strRequestPageSize + "time" + strRequestTime + "token" + retrminfo + "userUUID" + strRequestUserUUID + "123456";
        strSecretCode = SHA256Utils.getVerifyCode(strMacCode);

        //将请求的必要参数token和userUUID加密，准备传输。
        strRequestTransmitKey = xtapp.getTransmitKey();
        strRequestToken = AESUtils.AESEncrypt(retrminfo, strRequestTransmitKey);
        strRequestUserUUID = AESUtils.AESEncrypt(strRequestUserUUID, strRequestTransmitKey);

        Map<String, String> map = new HashMap<String, String>();
        map.put("token", strRequestToken);
        map.put("time", strRequestTime);
        map.put("userUUID", strRequestUserUUID);
        map.put("verifyCode", strSecretCode);
        map.put("pageOffset", strRequestPageOffset);
        map.put("pageSize", strRequestPageSize);

        // Shown before the call; the callback hides it before parsing, so it is gone even when
        // parsing throws.
        textLoadingHint.setVisibility(View.VISIBLE);
        AsyncThread.connServerThread(0, this, NetInterface.findCarCollectionListUrl, map, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String resultBack) {
                try {
                    textLoadingHint.setVisibility(View.GONE);
                    listFavorites = xtcxJsonPacker.findCarCollectionList(resultBack, xtapp.getTransmitKey());

                    lvFavoriteAdapter listAdapter = new lvFavoriteAdapter(FavoriteActivity.this, listFavorites);
                    listViewFavorite.setAdapter(listAdapter);
                } catch (Exception ex) {
                    // On failure the list keeps its previous adapter and a generic toast is shown.
                    ex.printStackTrace();
                    PubVoidUtil.ShowToastMessage(FavoriteActivity.this, "操作失败");
                }
            }
        });
    }

    private void initView() {
        BackMenuBtn = (ImageView) this.findViewById(R.id.BackMenuBtn);
        EditFavoriteBtn = (TextView) this.findViewById(R.id.EditFavoriteBtn);
        listViewFavorite = (ListView) this.findViewById(R.id.listViewStream);
        textLoadingHint = (TextView) this.findViewById(R.id.textViewLoadingHint);
        // Hidden from the start; only GetFavorites makes it visible, and its callback hides it
        // again.
        textLoadingHint.setVisibility(View.GONE);

        //返回按钮事件
        BackMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteActivity.this.finish();
            }
        });

        //编辑我的收藏
        EditFavoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //选择哪个收藏汽车
        listViewFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        // Binds the views first, since GetFavorites uses textLoadingHint and listViewFavorite.
        initView();
        //获取我的收藏汽车列表
        GetFavorites();
    }

}
