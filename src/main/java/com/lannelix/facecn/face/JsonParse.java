/*
 * Turns JSON reply strings into plain values or model objects for the rest of the program. Most
 * methods read a string "Code", treat "0" as success, take the payload from "Result", and in some
 * cases copy "ErrorDesc" on failure. JSON errors are caught and printed, and the method returns
 * its starting default: an empty string, false, or a JsonResult with code -1. List methods append
 * to a list the caller owns, and object methods fill the object passed in. No state is kept
 * between calls.
 */
package com.lannelix.facecn.face;

import com.lannelix.facecn.model.BatchCommitResult;
import com.lannelix.facecn.model.Children;
import com.lannelix.facecn.model.ChildrenRelation;
import com.lannelix.facecn.model.ChildrenTemperature;
import com.lannelix.facecn.model.ClassManage;
import com.lannelix.facecn.model.CompanyRegist;
import com.lannelix.facecn.model.DayHour;
import com.lannelix.facecn.model.DayReport;
import com.lannelix.facecn.model.DayReportDetail;
import com.lannelix.facecn.model.DetailRequestType;
import com.lannelix.facecn.model.ExceptionSnRecord;
import com.lannelix.facecn.model.FaceEnrollRecord;
import com.lannelix.facecn.model.GradeManage;
import com.lannelix.facecn.model.HrEmployee;
import com.lannelix.facecn.model.HrRecord;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.model.LoginInfo;
import com.lannelix.facecn.model.MatchResult;
import com.lannelix.facecn.model.MonthReport;
import com.lannelix.facecn.model.RequestRecord;
import com.lannelix.facecn.model.RequestResult;
import com.lannelix.facecn.model.SnPersonInfo;
import com.lannelix.facecn.model.SubEmployeeInfo;
import com.lannelix.facecn.model.Teacher;
import com.lannelix.facecn.model.TeacherVerifyRequest;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so each method works only on its arguments and calls can run in any order.
 */
public class JsonParse {
	
	/**
	 * Returns the FaceID values of Result.Face joined by commas. For example, faces "a" and "b"
	 * give "a,b". A nonzero Code or a Count of 0 gives the empty string.
	 */
	public static String getFaceID(String result){
		String faceIDs = "";
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONObject objResult = jsonObject.getJSONObject("Result");
				// Count only gates the loop; the loop bound comes from the Face array's own
				// length, so a Count that disagrees with the array does not change how many IDs
				// are joined.
				int count = objResult.getInt("Count");
				if(count>0){
					JSONArray jsonArray = objResult.getJSONArray("Face");
					for(int i=0; i<jsonArray.length(); i++){
						JSONObject obj = jsonArray.getJSONObject(i);
						String faceID = obj.getString("FaceID");
						// A comma follows every ID except the last, so the result never ends with
						// a separator.
						if(i != jsonArray.length()-1)
							faceIDs += (faceID + ",");
						else
							faceIDs += (faceID);
					}
				}
				
			}
			
		} catch (JSONException e) {
			// A parse error part way through leaves faceIDs holding the IDs joined so far, and
			// that partial string is still returned.
			e.printStackTrace();
		}
		return faceIDs;
	}
	
	/**
	 * Reads Result.PersonID from a success reply. Any other Code, or a parse error, returns the
	 * empty string, so the caller cannot tell failure from an empty ID.
	 */
	public static String getPersonID(String result){
		String PersonID = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONObject objResult = jsonObject.getJSONObject("Result");
				PersonID = objResult.getString("PersonID");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return PersonID;
	}
	
	/**
	 * Success puts the new PersonID into mDesc and failure puts ErrorDesc there, so mDesc means
	 * different things depending on mCode. mCode stays -1 only when parsing fails before Code is
	 * read.
	 */
	public static JsonResult parsePersonCreate(String result){
		JsonResult json = new JsonResult(-1, "");

		try {
			JSONObject jsonObject = new JSONObject(result);
			// Code arrives as a string and is parsed to an int. A non-numeric value raises
			// NumberFormatException, which the JSONException catch below does not cover, so it
			// reaches the caller.
			json.mCode = Integer.parseInt(jsonObject.getString("Code"));
			if(json.mCode==0)
				json.mDesc = jsonObject.getJSONObject("Result").getString("PersonID");	
			else
				json.mDesc = jsonObject.getString("ErrorDesc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 通过姓名搜索人员列表
	 */
	public static String getPersonIDByName(String result){
		String PersonID = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONObject objResult;
				// Here Result is an array rather than an object, unlike getPersonID. An empty
				// array on success leaves the empty string.
				JSONArray resultArray = jsonObject.getJSONArray("Result");
				if(resultArray.length()>0){
					objResult = resultArray.getJSONObject(0);//更据姓名返回的值可以多个，只取第一个
					PersonID = objResult.getString("PersonID");
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return PersonID;
	}
	
	
	/**
	 * Returns the raw Code string without checking it, or the empty string when the reply cannot
	 * be parsed or has no Code.
	 */
	public static String getCode(String result){
		String code = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			code = jsonObject.getString("Code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}
	/**
	 * Only the status is read: on success mDesc stays empty and any Result payload is ignored.
	 */
	public static JsonResult getResult(String result){
		JsonResult jsonResult = new JsonResult(-1, "");
		try {
			JSONObject jsonObject = new JSONObject(result);
			jsonResult.mCode = Integer.parseInt(jsonObject.getString("Code"));
			if(jsonResult.mCode != 0)
				jsonResult.mDesc = jsonObject.getString("ErrorDesc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonResult;
	}
	
	
	/**
	 * On success, FailIDs and SuccessIDs are copied from Result as single strings without
	 * splitting. On failure only mDesc is set, and the ID fields keep whatever BatchCommitResult
	 * starts with.
	 */
	public static BatchCommitResult getBatchCommitResult(String result){

		BatchCommitResult json = new BatchCommitResult();

		try {
			JSONObject jsonObject = new JSONObject(result);
			json.mCode = Integer.parseInt(jsonObject.getString("Code"));
			if(json.mCode!=0)
				json.mDesc = jsonObject.getString("ErrorDesc");
			else{
				JSONObject jsonResult = jsonObject.getJSONObject("Result");
				json.mFailIDs = jsonResult.getString("FailIDs");
				json.mSuccessIDs = jsonResult.getString("SuccessIDs");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Appends one ChildrenRelation per Result element to the caller's list, which is not cleared
	 * first, so repeated calls pile up entries. The list must be non-null.
	 */
	public static boolean getChildrenRelation(String result, ArrayList<ChildrenRelation> m_listRelation){
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				for(int i=0; i<jsonArray.length(); ++i){
					JSONObject item = jsonArray.getJSONObject(i);
					ChildrenRelation relation = new ChildrenRelation();
					relation.mValue = item.getInt("Value");
					relation.mName = item.getString("Name");
					// If a later element lacks Value or Name, the entries already added stay in
					// the list while the method returns false.
					m_listRelation.add(relation);
				}
				success = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	public static boolean getGradeManage(String result, ArrayList<GradeManage> m_listGrade){
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				for(int i=0; i<jsonArray.length(); ++i){
					JSONObject item = jsonArray.getJSONObject(i);
					GradeManage grade = new GradeManage();
					// Grade IDs come from DivisionID, the same key getClassList and
					// getGradeClassList read for class IDs.
					grade.mGradeID = item.getString("DivisionID");
					grade.mGradeName = item.getString("Name");
					m_listGrade.add(grade);
				}
				success = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * A null list is rejected up front with false, before any parsing.
	 */
	public static boolean getLoginInfo(String result, ArrayList<LoginInfo> infoList){
		boolean success = false;
		if(infoList == null)
			return false;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				for(int i=0; i<jsonArray.length(); ++i){
					LoginInfo info = new LoginInfo();
					JSONObject item = jsonArray.getJSONObject(i);
					// Each field is copied only when its key is present and not JSON null. A
					// missing key leaves the LoginInfo field as it was instead of failing the
					// whole reply.
					if(!item.isNull("AccountCode"))
						info.mAccountCode = item.getInt("AccountCode");
					
					if(!item.isNull("AppID"))
						info.AppID = item.getString("AppID");
					
					if(!item.isNull("AppToken"))
						info.AppToken = item.getString("AppToken");
					
					if(!item.isNull("Token"))
						info.Token = item.getString("Token");
					
					if(!item.isNull("EmployeeID"))
						info.EmployeeID = item.getString("EmployeeID");
					
					if(!item.isNull("SchoolName"))
						info.mSchoolName = item.getString("SchoolName");
					
					// The EntryPriseKey value is stored in mSchoolCode; a search by one name will
					// not find the other.
					if(!item.isNull("EntryPriseKey"))
						info.mSchoolCode = item.getString("EntryPriseKey");
					
					if(!item.isNull("GradeName"))
						info.GradeName = item.getString("GradeName");
					
					if(!item.isNull("ClassName"))
						info.ClassName = item.getString("ClassName");
					
					if(!item.isNull("UserName"))
						info.UserName = item.getString("UserName");
					
					if(!item.isNull("AliasName"))
						info.AliasName = item.getString("AliasName");
					
					infoList.add(info);
				}
				success = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Every field is read with a required getter, so one element missing any key stops the loop,
	 * including the lowercase "lodging". Children added before it stay in the list and the method
	 * returns false.
	 */
	public static boolean getChildren(String result, ArrayList<Children> m_listChildren){
		boolean success = false;
		if(m_listChildren == null)
			return false;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				for(int i=0; i<jsonArray.length(); ++i){
					Children children = new Children();
					JSONObject item = jsonArray.getJSONObject(i);
					children.mChildrenID = item.getString("ChildrenID");
					children.mChildrenName = item.getString("Name");
					children.mCardID = item.getString("CardNo");
					children.mImageUrl = item.getString("PhotoUrl");
					children.mClassName = item.getString("DivisionName");
					children.mBindingCode = item.getString("BindCode");
					children.mGender = item.getInt("Gender");
					children.mLodgingType = item.getInt("lodging");
					children.mAppID = item.getString("AppID");
					m_listChildren.add(children);
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Copies just the ID and Name keys of each Result element into a new Teacher, appended in
	 * reply order.
	 */
	public static boolean getTeacher(String result, ArrayList<Teacher> m_ListTeacher){
		boolean success = false;
		if(m_ListTeacher == null)
			return false;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				for(int i=0; i<jsonArray.length(); ++i){
					Teacher teacher = new Teacher();
					JSONObject item = jsonArray.getJSONObject(i);
					teacher.mTeacherID = item.getString("ID");
					teacher.mTeacherName = item.getString("Name");
					m_ListTeacher.add(teacher);
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Maps guardian keys onto SnPersonInfo: NickName goes to mAppellation, and GuardianID and
	 * GuardianName go to the employee fields. All six keys are required for each element.
	 */
	public static boolean getSnPersonInfo(String result, ArrayList<SnPersonInfo> m_listSnPerson){
		boolean success = false;
		if(m_listSnPerson == null)
			return false;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				for(int i=0; i<jsonArray.length(); ++i){
					SnPersonInfo snPerson = new SnPersonInfo();
					JSONObject item = jsonArray.getJSONObject(i);
					snPerson.mAppellation = item.getString("NickName");
					snPerson.mEmployeeID = item.getString("GuardianID");
					snPerson.mEmployeeName = item.getString("GuardianName");
					snPerson.mImageUrl = item.getString("PhotoUrl");
					snPerson.mPhoneNum = item.getString("Phone");
					snPerson.mIOSPersonID = item.getString("IOSPersonID");
					m_listSnPerson.add(snPerson);
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return success;
	}
	
	/**
	 * Fills one caller-owned HrEmployee in place. On a nonzero Code it stores the code and
	 * ErrorDesc in that object, so the caller can show a reason after a false return.
	 */
	public static boolean getEmployeeInfo(String result, HrEmployee m_HrEmployee){
		boolean success = false;
		if(m_HrEmployee == null)
			return false;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONObject jsonResult = jsonObject.getJSONObject("Result");
				m_HrEmployee.mEmployeeID = jsonResult.getString("ID");
				m_HrEmployee.mEmployeeName = jsonResult.getString("Name");
				m_HrEmployee.mImageUrl = jsonResult.getString("Photo");
				// IsRegistered is read with getBoolean, which also accepts the strings "true" and
				// "false". Any other value throws and gives a false return.
				m_HrEmployee.mIsRegister = jsonResult.getBoolean("IsRegistered");
				m_HrEmployee.mChildren = jsonResult.getString("Children");
				// IOSPersonID uses optString, so a missing key yields an empty string instead of
				// aborting the parse. It is the only optional field in this method.
				m_HrEmployee.mIOSPersonID = jsonResult.optString("IOSPersonID");
				success = true;
			}else{
				m_HrEmployee.mCode = code;
				m_HrEmployee.mErrorDesc = jsonObject.getString("ErrorDesc");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		return success;
	}
	
	
	/**
	 * Turns Result elements into SubEmployeeInfo entries whose ID comes from ChildrenID.
	 * getGuardianList below does the same with the ID key and an optional IOSPersonID.
	 */
	public static boolean getSubEmployee(String result, List<SubEmployeeInfo> m_listSubEmployee){
		boolean success = false;
		if(m_listSubEmployee == null)
			return false;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				// items are added from the last to the first
				for(int i = jsonArray.length()-1; i >= 0; i--){
					JSONObject item = jsonArray.getJSONObject(i);
					SubEmployeeInfo subEmp = new SubEmployeeInfo();
					subEmp.mEmployeeID = item.getString("ChildrenID");
					subEmp.mEmployeeName = item.getString("Name");
					m_listSubEmployee.add(subEmp);
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}	
	
	/**
	 * Same reversed fill as getSubEmployee, but each ID comes from the ID key and a missing
	 * IOSPersonID becomes an empty string.
	 */
	public static boolean getGuardianList(String result, List<SubEmployeeInfo> m_listSubEmployee){
		boolean success = false;
		if(m_listSubEmployee == null)
			return false;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				// items are added from the last to the first
				for(int i = jsonArray.length()-1; i >= 0; i--){
					JSONObject item = jsonArray.getJSONObject(i);
					SubEmployeeInfo subEmp = new SubEmployeeInfo();
					subEmp.mEmployeeID = item.getString("ID");
					subEmp.mEmployeeName = item.getString("Name");
					subEmp.mIOSPersonID = item.optString("IOSPersonID");
					m_listSubEmployee.add(subEmp);
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	
	
	/**
	 * Builds HrRecord entries in reverse reply order. An element missing any key stops the fill
	 * and returns false, keeping the records added before it.
	 */
	public static boolean getHrRecord(String result, List<HrRecord> m_listHrRecord){
		boolean success = false;
		if(m_listHrRecord == null)
			return false;

		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				
				// items are added from the last to the first
				for(int i = jsonArray.length()-1; i >= 0; --i){
					JSONObject item = jsonArray.getJSONObject(i);
					HrRecord hrRecord = new HrRecord();
					hrRecord.mRecordID = item.getString("RecordID");
					hrRecord.mSnDateTime = item.getString("DateTime");
					hrRecord.mChildrenID = item.getString("ChildID");
					hrRecord.mChildrenName = item.getString("ChildName");
					hrRecord.mFaceImageUrl = item.getString("PhotoUrl");
					// RecordCode is stored as mType, and LodgingType and Status are read as ints.
					// A non-numeric value for any of them throws and ends the loop.
					hrRecord.mType = item.getInt("RecordCode");
					hrRecord.mLodgingType = item.getInt("LodgingType");
					hrRecord.mStatus = item.getInt("Status");
					m_listHrRecord.add(hrRecord);
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return success;
	}
	
	
	/**
	 * Unlike getHrRecord, items keep reply order and each one is parsed inside its own try. A bad
	 * element is skipped and the method still returns true.
	 */
	public static boolean getExceptionSnRecord(String result, List<ExceptionSnRecord> m_listHrRecord){
		boolean success = false;
		if(m_listHrRecord == null)
			return false;

		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				

				for(int i=0; i<jsonArray.length(); ++i){
					try{
						JSONObject item = jsonArray.getJSONObject(i);
						ExceptionSnRecord hrRecord = new ExceptionSnRecord();
						hrRecord.mRecordID = item.getString("RecordID");
						// The key is read exactly as StangerName; a different spelling in the
						// reply makes every element throw and be skipped without any trace.
						hrRecord.mSnName = item.getString("StangerName");
						hrRecord.mGuarderName = item.getString("GuardianName");
						hrRecord.mGuarderNickName = item.getString("GuardianNickName");
						hrRecord.mSnDateTime = item.getString("DateTime");
						hrRecord.mChildrenID = item.getString("ChildID");
						hrRecord.mChildrenName = item.getString("ChildName");
						hrRecord.mFaceImageUrl = item.getString("PhotoUrl");
						hrRecord.mType = item.getInt("RecordCode");
						hrRecord.mStatus = item.getInt("Status");
						hrRecord.mTeacherName = item.getString("TeacherName");
						hrRecord.mTeacherID = item.getString("TeacherID");
						// The record is added only after all twelve fields are read, so a skipped
						// element never leaves a half-filled entry in the list.
						m_listHrRecord.add(hrRecord);
					}catch(Exception e){}
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return success;
	}	
	
	public static boolean getChildrenTemperatureRecord(String result, List<ChildrenTemperature> m_listHrRecord){
		boolean success = false;
		if(m_listHrRecord == null)
			return false;

		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				

				for(int i=0; i<jsonArray.length(); ++i){
					try{
						JSONObject item = jsonArray.getJSONObject(i);
						ChildrenTemperature hrRecord = new ChildrenTemperature();
						hrRecord.mRecordID = item.getString("RecordID");
						// new BigDecimal(double) keeps the exact binary value, then setScale
						// rounds half up to one decimal. For example, 36.75 becomes 36.8 and 37.04
						// becomes 37.0.
						BigDecimal mValue = new BigDecimal(item.getDouble("TemperatureVal"));
						hrRecord.mTemperature = mValue.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
						hrRecord.mDateTime = item.getString("DateTime");
						hrRecord.mChildrenID = item.getString("ChildID");
						hrRecord.mChildrenName = item.getString("Name");
						hrRecord.mClassName = item.getString("DivisionName");
						hrRecord.mImageUrl = item.getString("ImgUrl");
						hrRecord.mTeacherName = item.getString("TeacherName");
						hrRecord.mMemo = item.getString("Desc");
						m_listHrRecord.add(hrRecord);
					}catch(Exception e){}
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return success;
	}
	
	/**
	 * Parses each element on its own as in getExceptionSnRecord, so bad elements are skipped. Flag
	 * becomes mStatus, and SchoolCode is the one key getRequestRecord does not read.
	 */
	public static boolean getTeacherVerifyRecord(String result, List<TeacherVerifyRequest> m_listReq){
		boolean success = false;
		if(m_listReq == null)
			return false;

		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				

				for(int i=0; i<jsonArray.length(); ++i){
					try{
						JSONObject item = jsonArray.getJSONObject(i);
						TeacherVerifyRequest hrRecord = new TeacherVerifyRequest();
						hrRecord.mRecordID = item.getString("ID");
						hrRecord.mRequestTime = item.getString("CreateTime");
						hrRecord.mRequestName = item.getString("Name");
						hrRecord.mStatus = item.getInt("Flag");
						hrRecord.mRequestDept = item.getString("DivisionName");
						hrRecord.mSchoolCode = item.getString("SchoolCode");
						m_listReq.add(hrRecord);
					}catch(Exception e){}
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return success;
	}
	
	
	/**
	 * Reads the same keys as getTeacherVerifyRecord except SchoolCode. An element lacking any of
	 * them is skipped while the method still returns true.
	 */
	public static boolean getRequestRecord(String result, List<RequestRecord> m_listReq){
		boolean success = false;
		if(m_listReq == null)
			return false;

		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				

				for(int i=0; i<jsonArray.length(); ++i){
					try{
						JSONObject item = jsonArray.getJSONObject(i);
						RequestRecord hrRecord = new RequestRecord();
						hrRecord.mRecordID = item.getString("ID");
						hrRecord.mRequestTime = item.getString("CreateTime");
						hrRecord.mRequestName = item.getString("Name");
						hrRecord.mStatus = item.getInt("Flag");
						hrRecord.mRequestDept = item.getString("DivisionName");
						m_listReq.add(hrRecord);
					}catch(Exception e){}
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return success;
	}
	
	
	/**
	 * Returns a JsonResult rather than a boolean: mCode carries the reply status and mDesc carries
	 * ErrorDesc on failure. Enrolled records are appended to the list only on success.
	 */
	public static JsonResult getFaceEnrollRecord(String result, List<FaceEnrollRecord> m_listHrRecord){
		JsonResult jsonResult = new JsonResult(-1, "");
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Because this method catches any Exception, a non-numeric Code leaves mCode at -1
			// instead of reaching the caller.
			jsonResult.mCode = Integer.parseInt(jsonObject.getString("Code"));
			if(jsonResult.mCode != 0){
				jsonResult.mDesc = jsonObject.getString("ErrorDesc");
			}else{
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				

				for(int i=0; i<jsonArray.length(); ++i){
					try{
						JSONObject item = jsonArray.getJSONObject(i);
						FaceEnrollRecord hrRecord = new FaceEnrollRecord();
						hrRecord.mRecordID = item.getString("ID");
						hrRecord.mDateTime = item.getString("CreateTime");
						hrRecord.mGuarderID = item.getString("GuardianID");
						hrRecord.mGuarderName = item.getString("GuardianName");
						hrRecord.mGuarderNickName = item.getString("GuardianNickName");
						// ApproveName fills mTeacherName and ApproveFlag fills mStatus. Each
						// element is added only once every field has been read.
						hrRecord.mTeacherName = item.getString("ApproveName");
						hrRecord.mFaceEnrollAddress = item.getString("Address");
						hrRecord.mFaceEnrollImageUrl = item.getString("PhotoUrl");
						hrRecord.mStatus = item.getInt("ApproveFlag");
						m_listHrRecord.add(hrRecord);
					}catch(Exception e){}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return jsonResult;
	}
	
	/*********************        假单申请的返回结果    *********************/
	
	public static JsonResult getCommitApproval(String result){
		// On success the whole Result value is read as a string into mDesc; on failure mDesc holds
		// ErrorDesc. Check mCode before using mDesc.
		JsonResult json = new JsonResult(-1, "");

		try {
			JSONObject jsonObject = new JSONObject(result);
			json.mCode = Integer.parseInt(jsonObject.getString("Code"));
			if(json.mCode!=0)
				json.mDesc = jsonObject.getString("ErrorDesc");
			else{
				json.mDesc = jsonObject.getString("Result");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Both branches record the Code string in the caller's RequestResult. Success also copies
	 * InstanceID and SignatureID from the Result object.
	 */
	public static Boolean getRequestApproval(String result, RequestResult m_RequestResult){
		Boolean success = false;
		if(m_RequestResult == null)
			return false;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONObject jsonResult = jsonObject.getJSONObject("Result");
				if(jsonResult != null){
					m_RequestResult.mInstanceID = jsonResult.getString("InstanceID");
					m_RequestResult.mSignatureID = jsonResult.getString("SignatureID");
				}
				m_RequestResult.mCode = code;
				success = true;
			}else{
				m_RequestResult.mCode = code;
				// If ErrorDesc is absent, the JSONException leaves mCode set but mErrorDesc
				// untouched, and the method returns false.
				m_RequestResult.mErrorDesc = jsonObject.getString("ErrorDesc");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
						
		return success;
	}
	
	/**
	 * A status-only check like getResult; any Result content on success is not read.
	 */
	public static JsonResult getRevokeApproval(String result){
		JsonResult json = new JsonResult(-1, "");

		try {
			JSONObject jsonObject = new JSONObject(result);
			json.mCode = Integer.parseInt(jsonObject.getString("Code"));
			if(json.mCode!=0)
				json.mDesc = jsonObject.getString("ErrorDesc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * TypeID goes to mCode and Name to mDesc, so here mCode is a type identifier, not a status.
	 * The list must be non-null because it is not checked.
	 */
	public static boolean getRequestType(String result, ArrayList<DetailRequestType> m_listRequestType){
		boolean success = false;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				for(int i=0; i<jsonArray.length(); ++i){
					JSONObject item = jsonArray.getJSONObject(i);
					DetailRequestType type = new DetailRequestType();
					type.mCode = item.getString("TypeID");
					type.mDesc = item.getString("Name");
					m_listRequestType.add(type);
				}
				success = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	public static boolean getDayHour(String result, DayHour dayHour){
		boolean success = false;
		if(dayHour == null)
			return false;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONObject jsonResult = jsonObject.getJSONObject("Result");
				double days = jsonResult.getDouble("TotalDay");
				double hours = jsonResult.getDouble("TotalHour");
				// The #.## pattern keeps at most two decimals, drops trailing zeros and rounds
				// half even by default: 2.0 gives "2", 1.5 gives "1.5" and 0.125 gives "0.12". The
				// decimal separator follows the default locale.
				DecimalFormat df = new DecimalFormat("#.##");
				dayHour.mDays = String.valueOf(df.format(days));
				dayHour.mHours = String.valueOf(df.format(hours));
				success = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
						
		return success;
	}
	
	/**
	 * Unlike getCommitApproval, a nonzero Code leaves mDesc empty, since ErrorDesc is not read
	 * here.
	 */
	public static JsonResult getDutyResult(String result){
		JsonResult json = new JsonResult(-1, "");

		try {
			JSONObject jsonObject = new JSONObject(result);
			json.mCode = Integer.parseInt(jsonObject.getString("Code"));
			if(json.mCode==0)
				json.mDesc = jsonObject.getString("Result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/*********************        假单申请的返回结果     END ** **********************/
	
	
	/*********************        考勤日报        *********************/
	
	public static boolean getDayReport(String result, List<DayReport> m_listDayReport){
		// Each Result element becomes a DayReport in reverse reply order, each with its own list
		// of DayStatInfoes details. A missing key in any report or detail ends the whole fill and
		// returns false, keeping reports added earlier.
		boolean success = false;
		
		if(m_listDayReport == null)
			return false;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				
				// items are added from the last to the first
				for(int i = jsonArray.length()-1; i >= 0; --i){
					JSONObject item = jsonArray.getJSONObject(i);
					DayReport dayReport = new DayReport();
					dayReport.mHrDate = item.getString("Date");
					dayReport.mDayStatus = item.getInt("DayStatCode");
					dayReport.mLateCount = item.getInt("LateTimes");
					dayReport.mEarlyCount = item.getInt("EarlyTimes");
					dayReport.mAbsenseCount = item.getInt("AbsenseTimes");
					dayReport.mAbsenseHours = item.getDouble("AbsenceTotalHour");
					
					// The detail list is built fresh for each report and attached only after all
					// its entries parse, so a report is never added with a partial detail list.
					ArrayList<DayReportDetail> listDetail = new ArrayList<DayReportDetail>();
					JSONArray itemDetail = item.getJSONArray("DayStatInfoes");
					for(int j=0; j<itemDetail.length(); ++j){
						JSONObject detailObj = itemDetail.getJSONObject(j);
						DayReportDetail detail = new DayReportDetail();
						// mIndex is 1-based in DayStatInfoes order, so the first on/off pair is 1
						// and the second is 2.
						detail.mIndex = j+1;
						detail.mOnWorkAttStatus = detailObj.getInt("DutyOnCheckCode");
						detail.mOnWorkTime = detailObj.getString("DutyOnTime");
						detail.mOffWorkAttStatus = detailObj.getInt("DutyOffCheckCode");
						detail.mOffWorkTime = detailObj.getString("DutyOffTime");
						listDetail.add(detail);
					}
					dayReport.mListDetail = listDetail;
					
					m_listDayReport.add(dayReport);
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}	
	
	/**
	 * Reads only the first element of the Result array. An empty array still returns true but
	 * leaves every MonthReport field unchanged.
	 */
	public static Boolean getMonthReport(String result, MonthReport m_MonthReport){
		Boolean success = false;
		
		if(m_MonthReport == null)
			return false;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				
				if(jsonArray.length() > 0){
					JSONObject item = jsonArray.getJSONObject(0);
					double planDays = item.getDouble("ShouldOnDays");
					// Each day or hour total is rounded half up to two decimals from its exact
					// binary value. For example, 21.5 stays 21.5 and 0.125 becomes 0.13, unlike
					// the half-even DecimalFormat in getDayHour.
					BigDecimal bPlanDays = new BigDecimal(planDays);
					m_MonthReport.mPlanDays = bPlanDays.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					
					double actualDays = item.getDouble("ActualOnDays");
					BigDecimal bActualDays = new BigDecimal(actualDays);
					m_MonthReport.mActualDays = bActualDays.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					
					// The late, early and FillCheckTimes counts are read as ints, with no rounding
					// step.
					m_MonthReport.mLateCount = item.getInt("LateTotal");
					m_MonthReport.mEarlyCount = item.getInt("EarlyTotal");
					
					m_MonthReport.mRegisterCount = item.getInt("FillCheckTimes");
					double absenseDays = item.getDouble("AbsenceTotal");
					BigDecimal bAbsenseDays = new BigDecimal(absenseDays);
					m_MonthReport.mAbsenseDays = bAbsenseDays.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					
					double overTimeHours = item.getDouble("OTTotalHour");
					BigDecimal bOverTimeHours = new BigDecimal(overTimeHours);
					m_MonthReport.mOverTimeHours = bOverTimeHours.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					
					double leaveDays = item.getDouble("LTTotalDay");
					BigDecimal bLeaveDays = new BigDecimal(leaveDays);
					m_MonthReport.mLeaveDays = bLeaveDays.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					
					double annualHolidaySeeDays = item.getDouble("AnnualLeave");
					BigDecimal bAnnualHolidaySeeDays = new BigDecimal(annualHolidaySeeDays);
					m_MonthReport.mAnnualHolidayDays = bAnnualHolidaySeeDays.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					
					double businessDays = item.getDouble("BTTotalDay");
					BigDecimal bBusinessDays = new BigDecimal(businessDays);
					m_MonthReport.mBusinessDays = bBusinessDays.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				}
				
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}
	
	/*********************        考勤日报   START-END     *********************/
	
	/*********************        公司注册        *********************/
	
	public static Boolean getCompanyRegist(String result, CompanyRegist m_CompanyRegist){
		// Records the Code on both branches and the ErrorDesc on failure, so the caller's
		// CompanyRegist explains a false return.
		Boolean success = false;
		if(m_CompanyRegist == null)
			return false;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				m_CompanyRegist.mCode = code;
				success = true;
			}else{
				m_CompanyRegist.mCode = code;
				m_CompanyRegist.mErrorDesc = jsonObject.getString("ErrorDesc");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return success;
	}
	
	/*********************        公司注册   START-END     ***********************/
	
	/*********************        获取匹配结果        *********************/
	
	
	public static JsonResult getMatchResult(String result, List<MatchResult> m_listMatchResult){
		// On success, reads Result.Candidate and appends one MatchResult per candidate, with
		// Similarity as the score. The list must be non-null, and zero candidates is a valid
		// success.
		JsonResult jsonResult = new JsonResult(-1, "");
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			jsonResult.mCode = Integer.parseInt(jsonObject.getString("Code"));
			if(jsonResult.mCode!=0)
				jsonResult.mDesc = jsonObject.getString("ErrorDesc");
			else{
				JSONObject obj = jsonObject.getJSONObject("Result");
				JSONArray array = obj.getJSONArray("Candidate");
				// Candidates keep reply order and are not sorted by mScore here, so any ranking
				// comes from the reply itself.
				for(int i=0; i<array.length(); ++i){
					JSONObject item = array.getJSONObject(i);
					MatchResult matchResult = new MatchResult();
					matchResult.mScore = item.getDouble("Similarity");
					matchResult.mPersonID = item.getString("PersonID");
					matchResult.mTag = item.getString("Tag");
					m_listMatchResult.add(matchResult);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonResult;
	}
	
	/**
	 * Each class needs DivisionID, Name, a long LogicCode stored as mGroupID, and Remark; a
	 * missing key stops the fill and returns false.
	 */
	public static boolean getClassList(String result, ArrayList<ClassManage> m_listClass){
		boolean success = false;
		if(m_listClass == null)
			return false;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				for(int i=0; i<jsonArray.length(); ++i){
					ClassManage classManage = new ClassManage();
					JSONObject item = jsonArray.getJSONObject(i);
					
					classManage.mClassID = item.getString("DivisionID");
					classManage.mClassName = item.getString("Name");
					// getLong holds LogicCode values beyond the int range, which getInt could not.
					classManage.mGroupID = item.getLong("LogicCode");
					classManage.mRemark = item.getString("Remark");
					
					m_listClass.add(classManage);
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	
	/**
	 * Builds a two-level tree: each grade holds its own ClassManage list from the nested Class
	 * array. Those classes get only ID and name, leaving mGroupID and mRemark unset.
	 */
	public static boolean getGradeClassList(String result, ArrayList<GradeManage> m_listClass){
		boolean success = false;
		if(m_listClass == null)
			return false;
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("Code");
			if(code.equals("0")){
				JSONArray jsonArray = jsonObject.getJSONArray("Result");
				
				for(int i=0; i<jsonArray.length(); ++i){
					GradeManage gradeManage = new GradeManage();
					JSONObject item = jsonArray.getJSONObject(i);
					
					gradeManage.mGradeID = item.getString("DivisionID");
					gradeManage.mGradeName = item.getString("Name");
					
					JSONArray array = item.getJSONArray("Class");
					ArrayList<ClassManage> listClass = new ArrayList<ClassManage>();
					for(int j=0; j<array.length(); ++j){
						ClassManage classManage = new ClassManage();
						JSONObject arrayItem = array.getJSONObject(j);
						
						classManage.mClassID = arrayItem.getString("DivisionID");
						classManage.mClassName = arrayItem.getString("Name");
						listClass.add(classManage);
					}
					
					// The class list is attached and the grade added only after its nested loop
					// finishes. A failing class drops the whole grade, while earlier grades remain
					// in the list.
					gradeManage.mClassList = listClass;
					m_listClass.add(gradeManage);
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
}
