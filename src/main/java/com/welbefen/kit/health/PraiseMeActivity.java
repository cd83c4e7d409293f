/*
 * Shows a list of praises fetched once, on creation. The list view reads an adapter built over the
 * praises field; a GET of PRAISES is started, and a successful reply's items are appended to that
 * field before the adapter is told to refresh. A failed request adds nothing, so the empty view
 * stays.
 */
package com.welbefen.kit.health;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.health.adapter.PraiseMeAdapter;
import com.welbefen.kit.health.bean.HealthPraiseMePO;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Who praised the signed-in user's walking, as the kit server lists them (/api/v1/health/praises).
 */
public class PraiseMeActivity extends BaseActivity {
    static final String PRAISES = "/api/v1/health/praises";

    private final List<HealthPraiseMePO> praises = new ArrayList<HealthPraiseMePO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_health_praise_me_activity);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.mx_health_praise_me_list);
        // This view shows while the adapter has no rows, that is, before the reply arrives and
        // when the reply lists none.
        list.setEmptyView(findViewById(R.id.mx_health_praise_me_empty));
        final PraiseMeAdapter adapter = new PraiseMeAdapter(this, praises);
        list.setAdapter(adapter);

        RequestParams request = new RequestParams();
        request.setRequestType(MXMethod.GET);
        request.setWbinterface(MXInterface.CUSTOM_REQUEST);
        request.setHttpUrl(PRAISES);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                // The reply is read as text holding a JSON object. Its "items" array is turned
                // back into text so that parseArray can map each entry to a HealthPraiseMePO.
                praises.addAll(JSON.parseArray(JSON.parseObject((String) obj).getJSONArray("items").toJSONString(),
                        HealthPraiseMePO.class));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(MXError error) {
            }
        };
        callBack.setViewCallBack(new WBViewCallBack(this));
        new MXHttpClientAsync(this, callBack).execute(request);
    }
}
