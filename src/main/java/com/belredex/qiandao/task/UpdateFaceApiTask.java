package com.belredex.qiandao.task;

import android.os.AsyncTask;
import android.util.Log;

import com.belredex.net.HttpHelper;
import com.belredex.net.HyParameter;
import com.belredex.net.PrefDef;
import com.belredex.qiandao.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server to (re)register the attendee's current photo with the face-recognition
 * service, after the attendee was added, edited or photographed.
 */
public class UpdateFaceApiTask extends AsyncTask<Void, Void, Boolean> {
    private final long joinId;

    public UpdateFaceApiTask(long joinId) {
        this.joinId = joinId;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        List<HyParameter> params = new ArrayList<>();
        params.add(new HyParameter("eid", String.valueOf(MyApp.getInstance().CurrentEventId)));
        params.add(new HyParameter("joinId", String.valueOf(joinId)));
        return HttpHelper.postFaceOrders(PrefDef.UPDATE_MATCH_FACE_API, params);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        Log.d("UpdateFaceApiTask", "face update of join " + joinId + ": " + ok);
    }
}
