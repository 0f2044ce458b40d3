/*
 * Turns server JSON into the app's bean objects. Each parse method walks a JSON array, a single
 * object or a string of JSON text. It copies fields into new beans with org.json's opt getters, so
 * a missing key becomes 0, an empty string or NaN. Many text fields are URL-decoded through
 * UrlCodec, and image names are joined onto a prefix. The list methods return the element count,
 * or -1 when the array is empty or an element is not an object, and report those cases through
 * AppUtils.showLoading. Lesson, teacher and class parsing can also feed the decoded introduce text
 * to parseIntroduces, and parseWorkUnits can nest parseWorkChapters for each unit.
 */
package com.norrorix.work.jiumanstore.utils.json;

import android.content.Context;
import android.util.Log;

import com.norrorix.work.jiumanstore.bean.ClassInfo;
import com.norrorix.work.jiumanstore.bean.DaliyTaskInfo;
import com.norrorix.work.jiumanstore.bean.IntroduceInfo;
import com.norrorix.work.jiumanstore.bean.LessonInfo;
import com.norrorix.work.jiumanstore.bean.LessonTypeInfo;
import com.norrorix.work.jiumanstore.bean.TeacherInfo;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.bean.WealthInfo;
import com.norrorix.work.jiumanstore.bean.WorkChapterInfo;
import com.norrorix.work.jiumanstore.bean.WorkInfo;
import com.norrorix.work.jiumanstore.bean.WorkIntroduceInfo;
import com.norrorix.work.jiumanstore.bean.WorkTypeInfo;
import com.norrorix.work.jiumanstore.bean.WorkUnitInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.UrlCodec;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	
	/**
	 * Stays null until the first getInstance call. It is the only state the class keeps.
	 */
	public static JsonParser instance = null;
	
	/**
	 * Creates the instance lazily on the first call, and every later call returns that same
	 * object.
	 */
	public static JsonParser getInstance() {
		
		if (instance == null) {
			instance = new JsonParser();
		}

		return instance;
	}

	/**
	 * Rebuilds the list from the array, one LessonTypeInfo per element. The face image is
	 * typeImgPrefix joined to "faceimg", e.g. "img/" + "a.png" gives "img/a.png". Returns the
	 * element count, or -1 on an empty array or a JSONException.
	 */
	public int parseLessonTypes(Context context, JSONArray jsonLessonTypesData,
			ArrayList<LessonTypeInfo> lessonTypeInfos, String typeImgPrefix) {
		int jsonArrayLen = -1;
		// Clears first so the list holds only this response. The size check just skips clearing a
		// list that is already empty.
		if (lessonTypeInfos != null && lessonTypeInfos.size() != 0) {
			lessonTypeInfos.clear();
		}
		// An empty array shows a message and returns -1, leaving the list cleared.
		if (jsonLessonTypesData.length() > 0) {
			try {
				for (int i = 0; i < jsonLessonTypesData.length(); i++) {
					JSONObject beanObject = jsonLessonTypesData
							.getJSONObject(i);
					LessonTypeInfo lessonTypeInfo = new LessonTypeInfo();
					lessonTypeInfo.mMainType = beanObject.optInt("maintype");
					lessonTypeInfo.mTypeName = UrlCodec.decodeUrl(beanObject
							.optString("title"));
					lessonTypeInfo.mLevel = beanObject.optInt("level");
					lessonTypeInfo.mSubType = beanObject.optInt("subtype");
					lessonTypeInfo.mFaceImg = typeImgPrefix
							+ beanObject.optString("faceimg");
					lessonTypeInfos.add(lessonTypeInfo);
				}
				// Set only after the whole loop succeeds. If getJSONObject throws because an
				// element is not an object, the result stays -1, but the entries added before it
				// remain in the list.
				jsonArrayLen = jsonLessonTypesData.length();
			} catch (JSONException e) {
				AppUtils.showLoading(context, e.toString());
			}
		} else {
			AppUtils.showLoading(context,
					"jsonLessonTypesData data is empty");
		}
		return jsonArrayLen;
	}
	
	/**
	 * Rebuilds the work-type list from "name" and "id" pairs using the same clear, loop and count
	 * pattern as parseLessonTypes. Returns the count or -1.
	 */
	public int parseWorkTypes(Context context, JSONArray jsonWorkTypesData,
			ArrayList<WorkTypeInfo> workTypeInfos) {
		
		int jsonArrayLen = -1;
		if (workTypeInfos != null && workTypeInfos.size() != 0) {
			workTypeInfos.clear();
		}
		
		if (jsonWorkTypesData.length() > 0) {
			try {
				for (int i = 0; i < jsonWorkTypesData.length(); i++) {
					JSONObject beanObject = jsonWorkTypesData
							.getJSONObject(i);
					WorkTypeInfo workTypeInfo = new WorkTypeInfo();
					workTypeInfo.mTypeName = UrlCodec.decodeUrl(beanObject
							.optString("name"));
					workTypeInfo.mTypeId = beanObject.optInt("id");
					// The first type starts out selected
					if (i == 0) {
						workTypeInfo.mIsChoose = true;
					}
					workTypeInfos.add(workTypeInfo);
				}
				jsonArrayLen = jsonWorkTypesData.length();
			} catch (JSONException e) {
				AppUtils.showLoading(context, e.toString());
			}
		} else {
			AppUtils.showLoading(context,
					"jsonWorkTypesData data is empty");
		}
		return jsonArrayLen;
	}

	/**
	 * Appends one LessonInfo per element without clearing the list first, so the caller decides
	 * whether results accumulate. Prices pass through AppUtils.formatDouble, and optDouble gives
	 * NaN for a missing price key. Returns the element count or -1.
	 */
	public int parseLessons(Context context, JSONArray jsonLessonData,
			ArrayList<LessonInfo> curLessonInfos, String mLessonImgPrefix,
			int isNeedParsePara) {
		int parsedNum = -1;
		if (jsonLessonData.length() > 0) {
			try {
				for (int i = 0; i < jsonLessonData.length(); i++) {
					JSONObject beanObject = jsonLessonData.getJSONObject(i);
					LessonInfo curLessonInfo = new LessonInfo();
					curLessonInfo.mFaceImgPre = mLessonImgPrefix;
					curLessonInfo.mLessonId = beanObject.optInt("id");
					curLessonInfo.mSchoolId = beanObject.optInt("rid");
					curLessonInfo.mLessonName = UrlCodec.decodeUrl(beanObject
							.optString("lessonname"));
					curLessonInfo.mFaceImg = beanObject.optString("faceimg");
					curLessonInfo.mSmallFaceImg = beanObject
							.optString("smallfaceimg");
					curLessonInfo.mIntroduce = UrlCodec.decodeUrl(beanObject
							.optString("introduce"));
					// Only the value 1 parses the decoded introduce text as a JSON array into
					// mIntroduceInfos, using the lesson image prefix. Any other value leaves that
					// list untouched.
					if (isNeedParsePara == 1) {
						parseIntroduces(context, curLessonInfo.mIntroduce,
								curLessonInfo.mIntroduceInfos,
								mLessonImgPrefix);
					}
					curLessonInfo.mViewCounts = beanObject
							.optLong("viewcounts");
					curLessonInfo.mDemoClassNums = beanObject
							.optInt("democlassnums");
					curLessonInfo.mDemoClassMinPrice = AppUtils.formatDouble(beanObject
							.optDouble("democlassminprice"));
					curLessonInfo.mDemoClassUnitPrice = AppUtils.formatDouble(beanObject
							.optDouble("democlassunitprice"));
					curLessonInfo.mDemoClassTotalPrice = AppUtils.formatDouble(beanObject
							.optDouble("democlasstotalprice"));
					curLessonInfo.mOrderClassMinPrice = AppUtils.formatDouble(beanObject
							.optDouble("orderclassminprice"));
					curLessonInfo.mOrderClassTotalPrice = AppUtils.formatDouble(beanObject
							.optDouble("orderclasstotalprice"));
					curLessonInfo.mOrderClassUnitPrice = AppUtils.formatDouble(beanObject
							.optDouble("orderclassunitprice"));
					curLessonInfo.mSortNum = beanObject.optInt("sortnum");
					curLessonInfo.mMainType = beanObject.optInt("maintype");
					curLessonInfo.mSubtype = beanObject.optInt("subtype");
					curLessonInfo.mThirdtype = beanObject.optInt("thirdtype");
					curLessonInfo.mEnrollCounts = beanObject
							.optInt("enrollcounts");
					curLessonInfo.mPayUserCounts = beanObject
							.optInt("payusercounts");
					curLessonInfo.mThirdtype = beanObject.optInt("thirdtype");
					curLessonInfo.mTypeName = UrlCodec.decodeUrl(beanObject
							.optString("typename"));
					curLessonInfo.mTeacherUserId = beanObject
							.optString("teacheruserid");
					curLessonInfo.mAddTime = beanObject.optString("addtime");
					// Full paths are built from the prefix plus the raw names, and the raw names
					// are kept as well, e.g. "img/" + "x.jpg" gives "img/x.jpg".
					curLessonInfo.mFaceImgPath = curLessonInfo.mFaceImgPre
							+ curLessonInfo.mFaceImg;
					curLessonInfo.mSmallFaceImgPath = curLessonInfo.mFaceImgPre
							+ curLessonInfo.mSmallFaceImg;
					curLessonInfo.mPlayDemoUrl = beanObject.optString(
							"playdemourl", "");

					// Discount = total price minus minimum price; 0 if the prices are not whole numbers
					try {
						// Example: a total of "300" and a minimum of "200" give a discount of 100.
						curLessonInfo.mDisCounts = Long
								.valueOf(curLessonInfo.mOrderClassTotalPrice)
								- Long.valueOf(curLessonInfo.mOrderClassMinPrice);
					} catch (Exception e) {
						curLessonInfo.mDisCounts = 0L;
					}
					curLessonInfos.add(curLessonInfo);
				}
				// Reached only when every element was an object. A JSONException leaves -1 while
				// the lessons already added stay in the list.
				parsedNum = jsonLessonData.length();
			} catch (JSONException e) {
				Log.d("www.learnshop.example", e.toString());
				AppUtils.showLoading(context, e.toString());
			}
		} else {
			AppUtils.showLoading(context, "jsonLessonData data is empty");
		}
		return parsedNum;
	}

	/**
	 * Clears the list, then reads the string as a JSON array of blocks. Each block is either an
	 * image, marked by isImage true, with "image", "width" and "height", or a piece of text taken
	 * from "text". Returns the array length, or 0 when the string is not a JSON array.
	 */
	public int parseIntroduces(Context context, String introduceObjs,
			ArrayList<IntroduceInfo> curIntroduceInfos, String mLessonImgPrefix) {
		int jsonArrayLen = 0;
		curIntroduceInfos.clear();
		try {
			JSONArray jsonContentData = new JSONArray(introduceObjs);
			if (jsonContentData.length() > 0) {
				try {
					for (int i = 0; i < jsonContentData.length(); i++) {
						JSONObject beanObject = jsonContentData.getJSONObject(i);
						IntroduceInfo introduceInfo = new IntroduceInfo();
						// optBoolean gives false when "isImage" is absent, so such a block is
						// treated as text.
						introduceInfo.mIsImage = beanObject.optBoolean("isImage");
						if (introduceInfo.mIsImage) {
							// getString and getInt throw when a key is missing or of the wrong
							// type. That ends the loop through the inner catch.
							introduceInfo.mImageMd5Path = beanObject
									.getString("image");
							introduceInfo.mImgWidth = beanObject.getInt("width");
							introduceInfo.mImgHeight = beanObject.getInt("height");
							// The image path is the caller's prefix plus the value of "image",
							// e.g. "img/" + "ab12.png".
							introduceInfo.mImgPrefix = mLessonImgPrefix;
							introduceInfo.mImagePath = introduceInfo.mImgPrefix
									+ introduceInfo.mImageMd5Path;
						} else {
							introduceInfo.mContent = beanObject.getString("text");
						}
						curIntroduceInfos.add(introduceInfo);
					}
				} catch (Exception e) {
					// A failing block stops the loop: the blocks before it stay in the list, and
					// the error is toasted and logged.
					AppUtils.showToast(context, e.toString());
					Log.d("www.learnshop.example",
							"JsonParser.parseIntroduces() " + e.toString());
				}
			}
			// This is the array length even when the loop stopped early. For example, with three
			// blocks where the second lacks "text", the list holds one entry and the method
			// returns 3.
			jsonArrayLen = jsonContentData.length();
		} catch (Exception e) {
			// Text that cannot be parsed as a JSON array returns 0 with the list left empty,
			// because it was cleared beforehand.
			jsonArrayLen = 0;
		}
		return jsonArrayLen;
	}
	
	/**
	 * Same flow as parseIntroduces, but each block must have both "title" and "content". A missing
	 * key stops the loop, and the full array length is still returned.
	 */
	public int parseWorkIntroduces(Context context, String introduceObjs,
			ArrayList<WorkIntroduceInfo> curIntroduceInfos) {
		int jsonArrayLen = 0;
		curIntroduceInfos.clear();
		try {
			JSONArray jsonContentData = new JSONArray(introduceObjs);
			if (jsonContentData.length() > 0) {
				try {
					for (int i = 0; i < jsonContentData.length(); i++) {
						JSONObject beanObject = jsonContentData.getJSONObject(i);
						WorkIntroduceInfo introduceInfo = new WorkIntroduceInfo();
						
						introduceInfo.mTitle = beanObject.getString("title");
						introduceInfo.mContent = beanObject.getString("content");
						
						curIntroduceInfos.add(introduceInfo);
					}
				} catch (Exception e) {
					AppUtils.showToast(context, e.toString());
					Log.d("www.learnshop.example",
							"JsonParser.parseWorkIntroduces() " + e.toString());
				}
			}
			jsonArrayLen = jsonContentData.length();
		} catch (Exception e) {
			jsonArrayLen = 0;
		}
		return jsonArrayLen;
	}

	/**
	 * Appends one TeacherInfo per element. Face and small-face images get the teacher prefix, and
	 * many optional fields default to an empty string through optString(key, ""). Returns the
	 * element count or -1.
	 */
	public int parseTeachers(Context context, JSONArray jsonTeacherData,
			ArrayList<TeacherInfo> curTeacherInfos, String mTeacherImgPrefix,
			int isNeedParsePara) {
		int parsedNum = -1;
		if (jsonTeacherData.length() > 0) {
			try {
				for (int i = 0; i < jsonTeacherData.length(); i++) {
					JSONObject beanObject = jsonTeacherData.getJSONObject(i);
					TeacherInfo curTeacherInfo = new TeacherInfo();
					curTeacherInfo.mImgPre = mTeacherImgPrefix;
					curTeacherInfo.mRid = beanObject.optInt("rid");
					curTeacherInfo.mUserId = beanObject.optString("userid");
					curTeacherInfo.mTypeName = beanObject.optString("typename");
					curTeacherInfo.mTeacherName = UrlCodec.decodeUrl(beanObject
							.optString("teachername"));
					curTeacherInfo.mSex = UrlCodec.decodeUrl(beanObject
							.optString("sex"));
					curTeacherInfo.mShortIntroduce = UrlCodec
							.decodeUrl(beanObject.optString("short_introduce"));
					curTeacherInfo.mIntroduce = UrlCodec.decodeUrl(beanObject
							.optString("introduce"));
					curTeacherInfo.mFaceimg = mTeacherImgPrefix
							+ beanObject.optString("faceimg");
					curTeacherInfo.mSamllFaceimg = mTeacherImgPrefix
							+ beanObject.optString("smallfaceimg");
					curTeacherInfo.mMainType = beanObject.optInt("maintype");
					curTeacherInfo.mSubtype = beanObject.optInt("subtype");
					curTeacherInfo.mScore = beanObject.optInt("score");
					curTeacherInfo.mViewCounts = beanObject
							.optInt("viewcounts");

					curTeacherInfo.mAttendancerate = beanObject
							.optInt("attendancerate");
					curTeacherInfo.mArea = UrlCodec.decodeUrl(beanObject
							.optString("area", ""));
					curTeacherInfo.mTeacherRealName = UrlCodec
							.decodeUrl(beanObject.optString("realname", ""));
					curTeacherInfo.mWeChat = beanObject.optString("wxaccount",
							"");
					curTeacherInfo.mGraduateSchool = UrlCodec
							.decodeUrl(beanObject
									.optString("graduateschool", ""));
					curTeacherInfo.mCertificate = UrlCodec.decodeUrl(beanObject
							.optString("certificate", ""));
					curTeacherInfo.mLabel = UrlCodec.decodeUrl(beanObject
							.optString("label", ""));
					curTeacherInfo.mEducation = UrlCodec.decodeUrl(beanObject
							.optString("education", ""));
					curTeacherInfo.mTeacherAge = beanObject.optString(
							"teacherage", "");

					curTeacherInfo.mLessonList = UrlCodec.decodeUrl(beanObject
							.optString("lessonlist", ""));
					curTeacherInfo.mUndergraduateGraduateSchool = UrlCodec
									.decodeUrl(beanObject.optString("undergraduateschool",""));

					// The extra try block means an exception thrown while parsing the introduce
					// text does not abort the whole list. The teacher is still added.
					if (isNeedParsePara == 1) {
						try {
							parseIntroduces(context, curTeacherInfo.mIntroduce,
									curTeacherInfo.mIntroduceInfos,
									mTeacherImgPrefix);
						} catch (Exception e) {
						}
					}
					curTeacherInfos.add(curTeacherInfo);
				}
				parsedNum = jsonTeacherData.length();
			} catch (JSONException e) {
				Log.d("www.learnshop.example", e.toString());
				AppUtils.showLoading(context, e.toString());
			}
		} else {
			AppUtils.showLoading(context, "jsonTeacherData data is empty");
		}
		return parsedNum;
	}

	/**
	 * Appends one ClassInfo per element and derives short date and time strings and class dates.
	 * Returns the element count or -1.
	 */
	public int parseClasses(Context context, JSONArray jsonClassData,
			ArrayList<ClassInfo> classInfos, TeacherInfo teacherInfo,
			String mImgPrefix, int isNeedParsePara) {
		int jsonArrayLen = -1;

		if (jsonClassData.length() > 0) {
			try {
				for (int i = 0; i < jsonClassData.length(); i++) {
					JSONObject beanObject = jsonClassData.getJSONObject(i);
					ClassInfo classInfo = new ClassInfo();
					// The same TeacherInfo object is assigned to every class in this batch, so a
					// change to it shows in all of them. A null argument leaves the field at its
					// default.
					if (teacherInfo != null) {
						classInfo.mTeacherInfo = teacherInfo;
					}
					classInfo.mImgPre = mImgPrefix;
					// Fall back to "classid" when "id" is missing
					classInfo.mClassId = beanObject.optInt("id");
					if (classInfo.mClassId == 0) {
						classInfo.mClassId = beanObject.optInt("classid");
					}

					classInfo.mRid = beanObject.optInt("rid");
					classInfo.mLessonId = beanObject.optInt("lessonid");
					classInfo.mClassName = UrlCodec.decodeUrl(beanObject
							.optString("classname"));
					classInfo.mClassMode = beanObject.optInt("classmode");
					classInfo.mIntroduce = UrlCodec.decodeUrl(beanObject
							.optString("introduce"));
					if (isNeedParsePara == 1) {
						parseIntroduces(context, classInfo.mIntroduce,
								classInfo.mIntroduceInfos, mImgPrefix);
					}
					classInfo.mClassModeName = UrlCodec.decodeUrl(beanObject
							.optString("classmodename"));

					classInfo.mClassPeriodName = UrlCodec.decodeUrl(beanObject
							.optString("classperiodname"));

					// Keeps at most the first 10 characters, e.g. "2020-01-05 08:00:00" -> "2020-01-05";
					// a 9-character date such as "2020-1-05" is kept whole.
					if (beanObject.optString("startdate").length() > 8) {
						classInfo.mStartDate = beanObject
								.optString("startdate").substring(0, Math.min(10, beanObject.optString("startdate").length()));
					}
					classInfo.mEndDate = beanObject.optString("enddate");
					// Keeps the hour and minute, e.g. "08:30:00" becomes "08:30". A value of five
					// characters or fewer leaves mStartTime unchanged. The end time below follows
					// the same rule.
					if (beanObject.optString("starttime").length() > 5) {
						classInfo.mStartTime = beanObject
								.optString("starttime").substring(0, 5);
					}

					if (beanObject.optString("endtime").length() > 5) {
						classInfo.mEndTime = beanObject.optString("endtime")
								.substring(0, 5);
					}
					classInfo.mDemoClass = beanObject.optInt("democlass");
					classInfo.mEnrollNums = beanObject.optInt("enrollnums");
					classInfo.mClassPeriodId = beanObject
							.optInt("classperiod");
					classInfo.mUnitPrice = AppUtils.formatDouble(beanObject
							.optDouble("unitprice"));
					classInfo.mTotalPrice = AppUtils.formatDouble(beanObject
							.optDouble("totalprice"));
					
					classInfo.mActualPrice = AppUtils.formatDouble(beanObject
							.optDouble("actualprice"));
					
					classInfo.mDiscount = beanObject.optString("discount");
					classInfo.mTotalNumber = beanObject.optInt("totalnumber");
					classInfo.mIsPublish = beanObject.optInt("ispublish");
					classInfo.mClassCycle = beanObject.optString("classcycle");
					classInfo.mClassHour = beanObject.optInt("classhour");
					classInfo.out_trade_no = beanObject.optString("out_trade_no");
					classInfo.mUserId = beanObject.optString("userid");
					classInfo.mUserName = UrlCodec.decodeUrl(beanObject
							.optString("username"));
					classInfo.mLessonName = UrlCodec.decodeUrl(beanObject
							.optString("lessonname"));
					classInfo.mTypeName = UrlCodec.decodeUrl(beanObject
							.optString("typename"));
					classInfo.mRoomName = UrlCodec.decodeUrl(beanObject
							.optString("roomname"));
					classInfo.mPhone = beanObject.optString("phone");
					classInfo.mUserId = beanObject.optString("userid");
					// Room and lesson images share the single prefix passed in.
					classInfo.mRoomFaceimg = mImgPrefix
							+ beanObject.optString("roomfaceimg");
					classInfo.mLessonFaceImg = mImgPrefix
							+ beanObject.optString("lessonfaceimg");
					classInfo.mPayoney = beanObject.optLong("paymoney");
					classInfo.mAddTime = beanObject.optString("addtime");

					// democlass 0 selects computeClassDatesSingle, and any other value selects
					// computeClassDates. Both run after every field has been copied.
					if (classInfo.mDemoClass == 0) {
						AppUtils.computeClassDatesSingle(classInfo);
					} else {
						AppUtils.computeClassDates(classInfo);
					}
					classInfos.add(classInfo);
				}
				jsonArrayLen = jsonClassData.length();
			} catch (JSONException e) {
				Log.d("www.learnshop.example", e.toString());
				AppUtils.showLoading(context, e.toString());
			}
		} else {
			AppUtils.showLoading(context, "jsonClassData data is empty");
		}
		return jsonArrayLen;
	}

	/**
	 * Fills one TeacherInfo from a user-style object. The image prefix comes from the JSON's
	 * "headimgpath" instead of a caller argument, and the small face reuses the full face path.
	 * Always returns 1 and does not catch exceptions.
	 */
	public int parseTeacher(Context context, JSONObject jsonTeacherData,
			TeacherInfo teacherInfo) {
		teacherInfo.mRid = jsonTeacherData.optInt("bindrid");
		teacherInfo.mImgPre = jsonTeacherData.optString("headimgpath");
		teacherInfo.mUserId = jsonTeacherData.optString("userid");
		teacherInfo.mWeChat = jsonTeacherData.optString("wx");
		teacherInfo.mTeacherName = UrlCodec.decodeUrl(jsonTeacherData
				.optString("uname"));
		teacherInfo.mSex = jsonTeacherData.optString("sex");
		teacherInfo.mIdentity = jsonTeacherData.optInt("identity");
		teacherInfo.mPhone = jsonTeacherData.optString("phone");
		
		teacherInfo.mFaceimg = teacherInfo.mImgPre
				+ jsonTeacherData.optString("headimg");
		teacherInfo.mSamllFaceimg = teacherInfo.mFaceimg;

		return 1;
	}

	/**
	 * Fills the given UserInfo and returns 1, or -1 if something throws. mUserId comes from "id",
	 * while mRealUserId comes from the separate "userid" key.
	 */
	public int parseUser(Context context, JSONObject jsonUserData,
			UserInfo userBean) {
		int jsonArrayLen = -1;
		try {
			userBean.mUserId = jsonUserData.optString("id");
			userBean.mPassword = jsonUserData.optInt("password");
			userBean.mAdId = jsonUserData.optInt("adid");
			userBean.mName = UrlCodec.decodeUrl(jsonUserData.optString("uname"));
			userBean.mAvatarImage = UrlCodec.decodeUrl(jsonUserData
					.optString("headimg"));
			userBean.mAvatarImagePre = jsonUserData.optString("headimgpath");
			// The avatar path is "headimgpath" joined to the URL-decoded "headimg".
			userBean.mAvatarImagePath = userBean.mAvatarImagePre
					+ userBean.mAvatarImage;
			userBean.mSex = UrlCodec.decodeUrl(jsonUserData.optString("sex"));
			userBean.mHasOwnerRoom = jsonUserData.optInt("hasownerroom");
			userBean.mHasOtherRoom = jsonUserData.optInt("hasotherroom");
			userBean.mBindrId = jsonUserData.optInt("bindrid");
			userBean.mPhone = jsonUserData.optString("bindmobile");
			userBean.mWeChat = jsonUserData.optString("wx");
			userBean.mExpired = jsonUserData.optInt("expired");
			userBean.mIdentity = jsonUserData.optInt("identity");
			userBean.mRealUserId = jsonUserData.optString("userid");
			// Set last, so an exception leaves -1 together with a bean that is only partly filled.
			jsonArrayLen = 1;
		} catch (Exception e) {
			AppUtils.showLoading(context, e.toString());
		}
		return jsonArrayLen;
	}
	
	/**
	 * Appends one WorkInfo per element and prefixes "faceimg" with mWorkImgPrefix. Returns the
	 * element count or -1.
	 */
	public int parseWorks(Context context, JSONArray jsonWorkData,
			ArrayList<WorkInfo> curWorkInfos, String mWorkImgPrefix) {
		int parsedNum = -1;
		if (jsonWorkData.length() > 0) {
			try {
				for (int i = 0; i < jsonWorkData.length(); i++) {
					JSONObject beanObject = jsonWorkData.getJSONObject(i);
					WorkInfo curWorkInfo = new WorkInfo();
					
					// A missing or zero "coursework_id" falls back to "id", e.g. {"id":7} gives 7.
					curWorkInfo.mWorkId = beanObject.optInt("coursework_id");
					if (curWorkInfo.mWorkId == 0) {
						curWorkInfo.mWorkId = beanObject.optInt("id");
					}
					
					curWorkInfo.mPress_Name = UrlCodec.decodeUrl(beanObject
							.optString("press_name"));
					curWorkInfo.mPress_Id = beanObject.optInt("press_id");
					curWorkInfo.mSubject_Id = beanObject.optInt("subject_id");
					curWorkInfo.mFaceImg = mWorkImgPrefix
							+ beanObject.optString("faceimg");
					curWorkInfo.mSubject_Name = UrlCodec.decodeUrl(beanObject
							.optString("subject_name"));
					curWorkInfo.mPressGrade_Id = beanObject
							.optInt("pressgrade_id");
					curWorkInfo.mPressGrade_Name = UrlCodec.decodeUrl(beanObject
							.optString("pressgrade_name"));
					curWorkInfo.mFinishCount = beanObject.optInt("finishcount");
					curWorkInfo.mUnlockCount = beanObject.optInt("unlockcount");
					curWorkInfo.mLast_UnitId = beanObject
							.optInt("last_unitid");
					curWorkInfo.mLast_SectionId = beanObject.optInt("last_sectionid");
					curWorkInfo.mSectionCount = beanObject.optInt("sectioncount");
					curWorkInfo.mUnitCount = beanObject.optInt("unitcount");
					curWorkInfo.mUpdateTime = beanObject
							.optString("updatetime");
					curWorkInfo.mAddTime = beanObject.optString("addtime");
					curWorkInfo.mIntroduce = UrlCodec.decodeUrl(beanObject.optString("introduce"));
					curWorkInfo.level = beanObject.optString("level");
					
					curWorkInfos.add(curWorkInfo);
				}
				parsedNum = jsonWorkData.length();
			} catch (JSONException e) {
				AppUtils.showLoading(context, e.toString());
			}
		} else {
			AppUtils.showLoading(context, "jsonWorkData data is empty");
		}
		return parsedNum;
	}
	
	/**
	 * Fills the single WealthInfo. Every element overwrites the same fields, so the last element
	 * in the array wins.
	 */
	public int parseWealth(Context context, JSONArray jsonWealthData,
			WealthInfo wealthInfo) {
		int jsonArrayLen = -1;
		if (jsonWealthData.length() > 0) {
			try {
				for (int i = 0; i < jsonWealthData.length(); i++) {
					JSONObject beanObject = jsonWealthData.getJSONObject(i);
					wealthInfo.mPoints = beanObject.optInt("points");
					wealthInfo.mTotalPoints = beanObject.optInt("totalpoints");
					// Consumed points are the total minus the remaining points, e.g. a total of
					// 100 with 30 remaining gives 70.
					wealthInfo.mConsumePoints = wealthInfo.mTotalPoints - wealthInfo.mPoints;
				}
				jsonArrayLen = jsonWealthData.length();
			} catch (JSONException e) {
				AppUtils.showLoading(context, e.toString());
			}
		} else {
			AppUtils.showLoading(context,
					"jsonWealthInfoData data is empty");
		}
		return jsonArrayLen;
	}
	
	/**
	 * Appends one DaliyTaskInfo per element from id, name, point and status. Returns the element
	 * count or -1.
	 */
	public int parseDaliyTasks(Context context, JSONArray jsonDaliyTaskData,
			ArrayList<DaliyTaskInfo> daliyTaskInfos) {
		int jsonArrayLen = -1;
		if (jsonDaliyTaskData.length() > 0) {
			try {
				for (int i = 0; i < jsonDaliyTaskData.length(); i++) {
					JSONObject beanObject = jsonDaliyTaskData
							.getJSONObject(i);
					DaliyTaskInfo daliyTaskInfo = new DaliyTaskInfo();
					daliyTaskInfo.mId = beanObject.optInt("id");
					daliyTaskInfo.mName = UrlCodec.decodeUrl(beanObject
							.optString("name"));
					daliyTaskInfo.mPoint = beanObject
							.optInt("point");
					daliyTaskInfo.mStatus = beanObject
							.optInt("status");
					daliyTaskInfos.add(daliyTaskInfo);
				}
				jsonArrayLen = jsonDaliyTaskData.length();
			} catch (JSONException e) {
				AppUtils.showLoading(context, e.toString());
			}
		} else {
			AppUtils.showLoading(context,
					"jsonDaliyTaskData data is empty");
		}
		return jsonArrayLen;
	}
	
	/**
	 * Appends one WorkUnitInfo per element. When isNeedParseSection is true, each unit's "list"
	 * array is parsed into that unit's own mChapters list. Returns the unit count or -1.
	 */
	public int parseWorkUnits(Context context, JSONArray jsonUnitData,
			ArrayList<WorkUnitInfo> workUnitInfos, boolean isNeedParseSection) {
		int jsonArrayLen = -1;
		if (jsonUnitData.length() > 0) {
			try {
				for (int i = 0; i < jsonUnitData.length(); i++) {
					JSONObject beanObject = jsonUnitData
							.getJSONObject(i);
					WorkUnitInfo workUnitInfo = new WorkUnitInfo();
					workUnitInfo.mId = beanObject.optInt("id");
					workUnitInfo.mCourseWork_Id = beanObject.optInt("coursework_id");
					workUnitInfo.mUnit_Index = beanObject
							.optInt("unit_index");
					workUnitInfo.mSectionCount = beanObject
							.optInt("sectioncount");
					workUnitInfo.mUnit_Name = UrlCodec.decodeUrl(beanObject
							.optString("unit_name"));
					workUnitInfo.mUpdateTime = beanObject
							.optString("updatetime");
					workUnitInfo.mAddTime = beanObject.optString("addtime");
					// A chapter parse failure only affects that unit's chapters. Its -1 result is
					// ignored here, and the unit is still added.
					if (isNeedParseSection) {
						// optJSONArray returns null when "list" is missing or not an array;
						// parseWorkChapters takes that as an empty list.
						parseWorkChapters(context, beanObject.optJSONArray("list"), workUnitInfo.mChapters);
					}
					workUnitInfos.add(workUnitInfo);
				}
				jsonArrayLen = jsonUnitData.length();
			} catch (JSONException e) {
				AppUtils.showLoading(context, e.toString());
			}
		} else {
			AppUtils.showLoading(context,
					"jsonDaliyTaskData data is empty");
		}
		return jsonArrayLen;
	}
	
	/**
	 * Appends chapters to the given list, returning count or -1; an empty or missing array shows a message
	 * whose text names the daily task data.
	 */
	public int parseWorkChapters(Context context, JSONArray jsonChapterData,
			ArrayList<WorkChapterInfo> workChapterInfos) {
		int jsonArrayLen = -1;
		// The null test lets a missing "list" take the same path as an empty array.
		if (jsonChapterData != null && jsonChapterData.length() > 0) {
			try {
				for (int i = 0; i < jsonChapterData.length(); i++) {
					JSONObject beanObject = jsonChapterData
							.getJSONObject(i);
					WorkChapterInfo workChapterInfo = new WorkChapterInfo();
					workChapterInfo.mId = beanObject.optInt("id");
					workChapterInfo.mCourseWork_Id = beanObject.optInt("coursework_id");
					workChapterInfo.mUnit_Id = beanObject.optInt("unit_id");
					workChapterInfo.mSection_Name = UrlCodec.decodeUrl(beanObject
							.optString("section_name"));
					workChapterInfo.mIsFinished = beanObject
							.optInt("isfinished");
					workChapterInfo.mIsLock = beanObject
							.optInt("islock");
					workChapterInfo.mUpdateTime = beanObject
							.optString("updatetime");
					workChapterInfo.mAddTime = beanObject.optString("addtime");
					workChapterInfo.mPlayUrl = beanObject.optString("playurl");
					workChapterInfos.add(workChapterInfo);
				}
				// Set only after all chapters are added. An element that is not an object leaves
				// -1, while the chapters added before it stay in the list.
				jsonArrayLen = jsonChapterData.length();
			} catch (JSONException e) {
				AppUtils.showLoading(context, e.toString());
			}
		} else {
			AppUtils.showLoading(context,
					"jsonDaliyTaskData data is empty");
		}
		return jsonArrayLen;
	}

}
