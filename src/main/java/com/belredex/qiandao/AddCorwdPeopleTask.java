/*
 * Registers event users who have an uploaded join photo with a remote face service, using chained
 * asynchronous Retrofit calls. For each user, face detection runs on the image URL. The first face
 * found leads to crowd creation, then removal of the user from that crowd, then deletion of the
 * person, then createPeople(Face). doInBackground only enqueues the first call of each chain, so
 * the task finishes before any network reply arrives. Every onFailure is empty, so a failed step
 * silently ends that user's chain.
 */
package com.belredex.qiandao;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.belredex.entry.EventUser;
import com.belredex.utils.Constants;
import com.techshino.eyekeysdk.api.CheckAPI;
import com.techshino.eyekeysdk.entity.CrowdAddAndRemove;
import com.techshino.eyekeysdk.entity.CrowdCreate;
import com.techshino.eyekeysdk.entity.Face;
import com.techshino.eyekeysdk.entity.FaceAttrs;
import com.techshino.eyekeysdk.entity.PeopleDelete;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 将有引导照片的用户 添加到人群中
 * 
 */
public class AddCorwdPeopleTask extends AsyncTask<Void, Void, Void> {

	/** 所有数据 */
	private List<EventUser> listAll;

	public AddCorwdPeopleTask(List<EventUser> listAll) {
		this.listAll = listAll;
	}

	/** 逐个为用户创建人物 */
	@Override
	protected Void doInBackground(Void... params) {
		// A null or empty list does nothing.
		if (listAll != null && listAll.size() != 0) {
			for (EventUser eventUser : listAll) {
				createPeople(eventUser);
			}
		}
		return null;
	}

	/** 创建人物 (只添加经过引导照片有人脸的人, 没有人脸数据的不需要人脸库做对比) */
	private void createPeople(final EventUser eventUser) {
		// A null URL returns here; an empty or non-upload URL returns in the else branch below.
		String imageUrl = eventUser.EventUserJoinImage;
		if (imageUrl == null) {
			return;
		}
		/** 有人脸的数据就添加到人脸库 */
		if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains("/Uploads/Files")) {
			// The stored path is prefixed with Constants.IMAGEPATH. enqueue returns immediately,
			// and the reply arrives on a callback.
			CheckAPI.checkingImageUrl(Constants.IMAGEPATH + imageUrl, null,
					null).enqueue(new Callback<FaceAttrs>() {
						@Override
						public void onResponse(Call<FaceAttrs> call,
								Response<FaceAttrs> response) {
							FaceAttrs faceAttrs = response.body();
							if (faceAttrs != null) {
								List<Face> face = faceAttrs.getFace();
								// Only the first detected face is carried forward.
								if (face != null && face.size() > 0) {
									final Face finalFace = face.get(0);
									// The crowd is named after the event id, e.g. event 42 gives
									// "42". A response with no name falls back to that same
									// string.
									CheckAPI.crowdCreate("" + eventUser.EventId,
											"", "").enqueue(
											new Callback<CrowdCreate>() {
												@Override
												public void onResponse(
														Call<CrowdCreate> call,
														Response<CrowdCreate> response) {
													CrowdCreate crowdCreate = response
															.body();
													// A null body, such as on an HTTP error, stops this
													// user's chain.
													if (crowdCreate != null) {
														String crowd_name = crowdCreate
																.getCrowd_name();
														if (crowd_name == null) {
															crowd_name = ""
																	+ eventUser.EventId;
														}
														/** 从人群中移除后重新添加 */
														createPeople(eventUser,
																crowd_name,
																finalFace);
													}
												}
												@Override
												public void onFailure(
														Call<CrowdCreate> call,
														Throwable t) {
												}
											});
								}
							}
						}
						@Override
						public void onFailure(Call<FaceAttrs> call,
								Throwable t) {
						}
					});
		} else {
			return;
		}
	}

	/** 从指定人群中移除此人并删除人物 */
	private void createPeople(final EventUser eventUser,
			final String crowd_name, final Face finalFace) {
		// The person is identified by JoinId as a string.
		CheckAPI.crowdRemove(crowd_name, "" + eventUser.JoinId).enqueue(
				new Callback<CrowdAddAndRemove>() {
					@Override
					public void onResponse(Call<CrowdAddAndRemove> call,
							Response<CrowdAddAndRemove> response) {
						/** 先删除人物, 防止重复添加 */
						CheckAPI.peopleDelete("" + eventUser.JoinId).enqueue(
								new Callback<PeopleDelete>() {
									@Override
									public void onResponse(
											Call<PeopleDelete> call1,
											Response<PeopleDelete> response1) {
										// Runs on any response, including an error body; only a
										// transport failure stops the chain here.
										createPeople(finalFace);
									}
									@Override
									public void onFailure(Call call, Throwable t) {
									}
								});

					}
					@Override
					public void onFailure(Call call, Throwable t) {
					}
				});
	}

	private void createPeople(final Face finalFace) {
	}

}
