/*
 * Edits the face-recognition sign-in settings held in one MobileFaceScreenSeting model. onCreate
 * first fills the model from JSON cached in PrefDef under "face_screen_setting".
 * GetScreenSetingTask then fetches the settings from the Api in the background, falling back to
 * that cache, and bindview copies the model into the widgets on the UI thread. Tapping
 * selectEventLabel runs checkEdt, which validates the inputs and writes them into the same model;
 * SaveFaceOptTask then sends the model to the Api and re-caches it as JSON. The saveStarted flag
 * stops a load that finishes late from replacing a model the user has already begun saving.
 */
package com.belredex.qiandao;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.belredex.entry.MobileFaceScreenSeting;
import com.belredex.net.PrefDef;

public class FaceSettingActivity extends BaseActivity{

    @Bind(R.id.img_back)
    TextView imgBack;
    @Bind(R.id.selectEventLabel)
    TextView selectEventLabel;
    @Bind(R.id.sign_success_edt)
    EditText signSuccessEdt;
    @Bind(R.id.resign_edt)
    EditText resignEdt;
    @Bind(R.id.no_find_edt)
    EditText noFindEdt;
    @Bind(R.id.not_list_edt)
    EditText notListEdt;
    @Bind(R.id.facing_edt)
    EditText facingEdt;
    @Bind(R.id.face_before_edt)
    EditText faceBeforeEdt;
    @Bind(R.id.delay_edt)
    EditText delayEdt;
    @Bind(R.id.face_count_edt)
    EditText faceCountEdt;
    @Bind(R.id.face_count_count_edt)
    EditText faceCountCountEdt;
    @Bind(R.id.face_rate)
    EditText faceRateEdt;
    @Bind(R.id.face_live_score)
    EditText faceLiveScore;
    /**
     * Shared by checkEdt, bindview's toggle listeners and both tasks, and replaced whole by the
     * load result. It can still be null before the load task finishes, which is why checkEdt and
     * onPostExecute each create an empty one when needed.
     */
    MobileFaceScreenSeting mobileFaceScreenSeting;
    /**
     * Set on the UI thread just before a save task starts and never cleared. Once a save has
     * begun, a later-arriving load result is ignored.
     */
    boolean saveStarted;
    @Bind(R.id.face_livefail_edt)
    EditText faceLivefailEdt;
    @Bind(R.id.face_liveing_edt)
    EditText faceLiveingEdt;
    @Bind(R.id.ll_live_pannel)
    LinearLayout llLivePannel;
    @Bind(R.id.settingBtn)
  ToggleButton settingBtn;
  @Bind(R.id.feildSettingBtn)
  ToggleButton feildSettingBtn;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // ButterKnife.bind has to follow setContentView, because the view lookups need the inflated
    // layout.
    setContentView(R.layout.face_setting_layout);
    ButterKnife.bind(this);
    // The delay is parsed as a Float in checkEdt, so the delay field accepts decimal input such as
    // 1.5.
    delayEdt.setInputType(InputType.TYPE_CLASS_NUMBER
        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    imgBack.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // selectEventLabel serves as the save action. saveStarted is set before the task starts so
    // that a pending load cannot overwrite the values being saved.
    selectEventLabel.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        if(checkEdt()){
          saveStarted = true;
          new SaveFaceOptTask().execute();
        }
      }
    });
    // Reading the cache synchronously gives the model a value before the network load finishes.
    // The cache is used only if nothing has set the model yet.
    String face_screen_setting = PrefDef.get("face_screen_setting",null);
    if(mobileFaceScreenSeting == null && face_screen_setting != null){
      mobileFaceScreenSeting = new Gson().fromJson(face_screen_setting,MobileFaceScreenSeting.class);
    }
    // The widgets are filled only when this task completes. A save tapped earlier validates
    // whatever the layout currently shows.
    new GetScreenSetingTask().execute();

  }

  /**
   * Checks the fields in screen order and copies each valid value into the model as it goes. The
   * first failure shows a toast and returns false, and fields already checked stay written into
   * the model. Returns true only after every check has passed.
   */
  private boolean checkEdt(){
    if(mobileFaceScreenSeting == null){
      mobileFaceScreenSeting = new MobileFaceScreenSeting();
    }
    String signSuccess = signSuccessEdt.getText().toString();
    if (TextUtils.isEmpty(signSuccess)) {
      Toast.makeText(this, R.string.message_wrter,Toast.LENGTH_LONG).show();
      return false;
    }
    mobileFaceScreenSeting.SignInSuccessTitle = signSuccess;
    String reSignSuccess = resignEdt.getText().toString();
    if (TextUtils.isEmpty(reSignSuccess)) {
      Toast.makeText(this, R.string.message_wrter,Toast.LENGTH_LONG).show();
      return false;
    }
    mobileFaceScreenSeting.SignInRepeatTitle = reSignSuccess;

    String noFindSuccess = noFindEdt.getText().toString();
    if (TextUtils.isEmpty(noFindSuccess)) {
      Toast.makeText(this, R.string.message_wrter,Toast.LENGTH_LONG).show();
      return false;
    }
    mobileFaceScreenSeting.SignInNotFindJoinTitle = noFindSuccess;

    String notListEdtSuccess = notListEdt.getText().toString();
    if (TextUtils.isEmpty(notListEdtSuccess)) {
      Toast.makeText(this, R.string.message_wrter,Toast.LENGTH_LONG).show();
      return false;
    }
    mobileFaceScreenSeting.SignInNotAllowTitle = notListEdtSuccess;

    // The identify prompt and the face-before prompt are not required, so empty text is stored as
    // an empty string.
    String faceingEdtSuccess = facingEdt.getText().toString();
      mobileFaceScreenSeting.FaceIdentifyTitle = faceingEdtSuccess;

    String faceBeforeEdtSuccess = faceBeforeEdt.getText().toString();
    mobileFaceScreenSeting.MustHaveFaceTitle = faceBeforeEdtSuccess;


    String delayEdtSuccess = delayEdt.getText().toString();
    if (TextUtils.isEmpty(delayEdtSuccess)) {
      Toast.makeText(this, R.string.message_wrter,Toast.LENGTH_LONG).show();
      return false;
    }
    // For example "2.5" becomes 2.5f. Text that is not a number shows the same fill-in toast and
    // stops the check.
    try {
      mobileFaceScreenSeting.SignInSuccessDelayedSeconds = Float.valueOf(delayEdtSuccess);
    } catch (NumberFormatException e) {
      Toast.makeText(this, R.string.message_wrter,Toast.LENGTH_LONG).show();
      return false;
    }

    String faceCountEdtSuccess = faceCountEdt.getText().toString();
    if (TextUtils.isEmpty(faceCountEdtSuccess)) {
      Toast.makeText(this, R.string.message_wrter,Toast.LENGTH_LONG).show();
      return false;
    }
    mobileFaceScreenSeting.IdentifyMaxErrorCount = Integer.valueOf(faceCountEdtSuccess);

    String faceCountCountEdtSuccess = faceCountCountEdt.getText().toString();
    if (TextUtils.isEmpty(faceCountCountEdtSuccess)) {
      Toast.makeText(this, R.string.message_wrter,Toast.LENGTH_LONG).show();
      return false;
    }
    mobileFaceScreenSeting.IdentifyMaxErrorTitle = faceCountCountEdtSuccess;
    String rate = faceRateEdt.getText().toString();
    if (TextUtils.isEmpty(rate)) {
      Toast.makeText(this, R.string.message_wrter,Toast.LENGTH_LONG).show();
      return false;
    }
    // The similarity rate must lie between 60 and 100 inclusive: 59 is rejected with message_rate
    // and 60 passes. The value is stored in the model only at the end, after every later check has
    // also passed.
    int p = Integer.valueOf(rate);
    if(p<60 || p>100){
      Toast.makeText(this,R.string.message_rate,Toast.LENGTH_LONG).show();
      return false;
    }
    // The live-body score and its two prompts are validated only when the toggle is on. The score
    // must be 80 to 100 inclusive, so 79 is rejected with message_live_rate.
    boolean isliveFace = settingBtn.isChecked();
    mobileFaceScreenSeting.IsEnableFaceStaticLivingBodyDetection = isliveFace;
    if(isliveFace){
      String face_live_score = faceLiveScore.getText().toString();
      if (TextUtils.isEmpty(face_live_score)) {
        Toast.makeText(this, R.string.message_wrter,Toast.LENGTH_LONG).show();
        return false;
      }
      int s = Integer.valueOf(face_live_score);
      if(s<80 || s>100){
        Toast.makeText(this, R.string.message_live_rate,Toast.LENGTH_LONG).show();
        return false;
      }
      mobileFaceScreenSeting.FaceStaticLivingBodyRate = s;
      String faceingEdtSuccess1 = faceLiveingEdt.getText().toString();
      if (TextUtils.isEmpty(faceingEdtSuccess1)) {
        Toast.makeText(this, R.string.message_wrter,Toast.LENGTH_LONG).show();
        return false;
      }
      mobileFaceScreenSeting.FaceStaticLivingBodyDetectionPrompt = faceingEdtSuccess1;
      String facefailEdtSuccess = faceLivefailEdt.getText().toString();
      if (TextUtils.isEmpty(facefailEdtSuccess)) {
        Toast.makeText(this, R.string.message_wrter,Toast.LENGTH_LONG).show();
        return false;
      }
      mobileFaceScreenSeting.FaceStaticLivingBodyFailPrompt = facefailEdtSuccess;
    }

    boolean ischekedfeild = feildSettingBtn.isChecked();
    mobileFaceScreenSeting.IsEnableSignInSuccessCustomField = ischekedfeild;
    // rate is parsed again here; it already passed the 60 to 100 check above.
    mobileFaceScreenSeting.FaceSimilarityRate = Integer.valueOf(rate);
    return true;
  }

  /**
   * Copies the model into the widgets. Numbers become text by string concatenation, so a float
   * delay of 3 shows as "3.0". The toggles are set before their listeners are attached, so these
   * initial setChecked calls do not run the listeners; the panel visibility is set directly at 288
   * instead.
   */
  private void bindview(){
    signSuccessEdt.setText(mobileFaceScreenSeting.SignInSuccessTitle);
    resignEdt.setText(mobileFaceScreenSeting.SignInRepeatTitle);
    noFindEdt.setText(mobileFaceScreenSeting.SignInNotFindJoinTitle);
    notListEdt.setText(mobileFaceScreenSeting.SignInNotAllowTitle);
    facingEdt.setText(mobileFaceScreenSeting.FaceIdentifyTitle);
    faceBeforeEdt.setText(mobileFaceScreenSeting.MustHaveFaceTitle);
    delayEdt.setText(mobileFaceScreenSeting.SignInSuccessDelayedSeconds+"");
    faceCountEdt.setText(mobileFaceScreenSeting.IdentifyMaxErrorCount+"");
    faceCountCountEdt.setText(mobileFaceScreenSeting.IdentifyMaxErrorTitle);

    boolean isliveFace = mobileFaceScreenSeting.IsEnableFaceStaticLivingBodyDetection;
    settingBtn.setChecked(isliveFace);
    boolean ischekedfeild = mobileFaceScreenSeting.IsEnableSignInSuccessCustomField;
    feildSettingBtn.setChecked(ischekedfeild);
    llLivePannel.setVisibility(isliveFace ? View.VISIBLE:View.GONE);
    faceLiveScore.setText(mobileFaceScreenSeting.FaceStaticLivingBodyRate+"");
    faceLivefailEdt.setText(mobileFaceScreenSeting.FaceStaticLivingBodyFailPrompt);
    faceLiveingEdt.setText(mobileFaceScreenSeting.FaceStaticLivingBodyDetectionPrompt);
    // Writes the toggle state into the model immediately and shows or hides the live-body panel to
    // match, so the panel tracks the toggle even before any save.
    settingBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
      mobileFaceScreenSeting.IsEnableFaceStaticLivingBodyDetection = isChecked;
      if(isChecked){
        llLivePannel.setVisibility(View.VISIBLE);
      }else{
        llLivePannel.setVisibility(View.GONE);
      }

    });
    feildSettingBtn.setOnCheckedChangeListener((buttonView, isChecked) -> mobileFaceScreenSeting.IsEnableSignInSuccessCustomField = isChecked);
    // A stored rate of 0 counts as unset and shows 80, a default that lies inside the 60 to 100
    // range checkEdt enforces.
    if(mobileFaceScreenSeting.FaceSimilarityRate != 0){
      faceRateEdt.setText(mobileFaceScreenSeting.FaceSimilarityRate+"");
    }else{
      faceRateEdt.setText("80");
    }
  }


  /**
   * Loads the settings off the UI thread; the result is applied only in onPostExecute.
   */
  private class GetScreenSetingTask extends AsyncTask<Void, Void, Void> {
    private MobileFaceScreenSeting loaded;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

    }
    @Override
    protected Void doInBackground(Void... params) {
      // The loaded model is kept in the task; onPostExecute assigns it to the field on the UI
      // thread unless a save has already started.
      loaded = MyApp.getInstance().Api.getFaceOpti();
      String face_screen_setting = PrefDef.get("face_screen_setting",null);
      if(loaded == null && face_screen_setting != null){
        loaded = new Gson().fromJson(face_screen_setting,MobileFaceScreenSeting.class);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // A null load leaves the model that onCreate read from the cache in place.
      if(loaded != null && !saveStarted){
        mobileFaceScreenSeting = loaded;
      }
    	// Guarantees bindview a non-null model when neither the Api nor the cache supplied one.
    	if(mobileFaceScreenSeting == null){
         mobileFaceScreenSeting = new MobileFaceScreenSeting();
    	}
      bindview();
    }
  }
    /**
     * Saves whatever checkEdt last wrote into the shared model.
     */
    private class SaveFaceOptTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isSave = MyApp.getInstance().Api.saveFaceOpti(mobileFaceScreenSeting);
            // The JSON cache is written whether or not the Api reports success, so the edits are
            // kept locally even when the save fails.
            PrefDef.put("face_screen_setting",new Gson().toJson(mobileFaceScreenSeting));
            return isSave;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Reports the Boolean from saveFaceOpti as a success or failure toast.
            Toast.makeText(FaceSettingActivity.this, isSuccess ? R.string.save_success
                    : R.string.save_fail, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
