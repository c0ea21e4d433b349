/*
 * Handles the completion of one photo upload through the Qiniu client. It records the result in
 * the local photo table through DBRawHelper and advances a shared UploadJudgement counter. The
 * text of the key before its first dot is the photo ID used for the lookup. A success stores size
 * and dimensions and moves a state 1 photo to state 2. A failure either leaves the photo for
 * another attempt or, on the third failure, sets state 3. Both a success and the final failure
 * count toward the judgement.
 */
package com.braravik.util;

import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.braravik.db.DBRawHelper;
import com.braravik.entity.DbPhoto;
import com.braravik.service.UploadPhotoService;

import java.io.File;

import org.json.JSONObject;

public class UploadPhotoHandler implements UpCompletionHandler {
	private DBRawHelper helper;
	private String filePath;
	private UploadJudgement judge;
	private File file;
	
	public UploadPhotoHandler(DBRawHelper helper, File file, String filePath, UploadJudgement judge) {
		this.helper = helper;
		this.file = file;
		this.filePath = filePath;
		this.judge = judge;
	}

	@Override
	public void complete(String key, ResponseInfo response, JSONObject body) {
		try{
			// A file whose name contains this marker is deleted before the result is examined,
			// whatever the outcome.
			if (file.getName().contains("压缩")) {
				file.delete();
			}
			Log.i("uploadPhoto", "photoId: " + key + " Response: " + response.toString());
			String[] array = key.split("\\.");
			// For example, key "abc.jpg" gives photo ID "abc". Only a key made entirely of dots
			// gives an empty array.
			if (array.length > 0) {
				String photoID = array[0];
				
				DbPhoto photo = helper.getDbPhoto(photoID);			
				// Photos in state 4 are neither updated nor counted.
				if (photo.getState() != 4) {					
					if (response.isOK()) {						
						if (photo.getState() == 1) {
							Log.i("uploadPhoto", "上传图片成功 [ 第 " + (photo.getTryCount() + 1) + " 次 ] : [ " + filePath + " / " + key + " ] statusCode: " + response.statusCode);
							// If the body lacks h, w or size, the exception is caught before the
							// update and the count, so the photo stays in state 1.
							photo.setHeight(Integer.valueOf(body.getString("h")));
							photo.setWidth(Integer.valueOf(body.getString("w")));							
							photo.setSize(Integer.valueOf(body.getString("size")));
							photo.setState(2);
							helper.updateDbPhoto(photo);
							
							Log.i("uploadPhoto", "图片属性 大小: [ " + photo.getSize() + " ] 高度: [ " + photo.getHeight() + " ] 宽度: [ " + photo.getWidth() + " ]");
						}
						
						// The batch ends after temp completions when temp is below total,
						// otherwise after total. With temp 3 and total 5, the third call sets the
						// flag and number goes back to 0.
						int number = judge.getNumber();
						number++;
						if (judge.getTemp() < judge.getTotal()) {
							if (number == judge.getTemp()) {
								judge.setFlag(true);
								judge.setNumber(0);
							} else {
								judge.setNumber(number);
							}
						} else {
							if (number == judge.getTotal()) {
								judge.setFlag(true);
								judge.setNumber(0);
							} else {
								judge.setNumber(number);
							}
						}
					} else {
						
						switch (response.statusCode) {
						case -1:
							Log.i("uploadPhoto", "网络错误: " + key + " statusCode: " + response.statusCode);
							break;
						case -2:
							Log.i("uploadPhoto", "上传取消: " + key + " statusCode: " + response.statusCode);
							break;
						case -3:
							Log.i("uploadPhoto", "上传文件错误: " + key + " statusCode: " + response.statusCode);
							break;
						case -4:
							Log.i("uploadPhoto", "上传参数错误: " + key + " statusCode: " + response.statusCode);
							break;
						case -1001:
							Log.i("uploadPhoto", "网络超时: " + key + " statusCode: " + response.statusCode);
							break;
						case -1003:
							Log.i("uploadPhoto", "未知远程主机: " + key + " statusCode: " + response.statusCode);
							break;
						case -1004:
							Log.i("uploadPhoto", "无法连接远程主机: " + key + " statusCode: " + response.statusCode);
							break;
						case -1005:
							Log.i("uploadPhoto", "网络连接丢失: " + key + " statusCode: " + response.statusCode);
							break;
						case 401:
							// A 401 also raises the service's static token flag besides logging.
							UploadPhotoService.isTokenExrired = true;
							Log.i("uploadPhoto", "token过期: " + key + " statusCode: " + response.statusCode);
							break;
						case 614:
							Log.i("uploadPhoto", "照片重复上传: " + key + " statusCode: " + response.statusCode);
							break;
						default:
							Log.i("uploadPhoto", "未知错误类型: " + key + " statusCode: " + response.statusCode);
						}		

						// With a try count of 0 or 1, the state goes back to 0 and the count goes
						// up by one. At a count of 2, state 3 is stored and the photo counts
						// toward the batch like a success.
						if (photo.getTryCount() < 2) {
							int count = photo.getTryCount();
							count++;
							helper.updateDbPhoto(photoID, 0, count, true);
							Log.i("uploadPhoto", "图片 [ " + filePath + " / " + key + " ] 第 [ " + count + " ] 次上传失败, 即将进行第 [ " + count + " ] 次重试");
							
						} else if (photo.getTryCount() == 2) {
							helper.updateDbPhoto(photoID, 3, 0, false);
							Log.i("uploadPhoto", "图片 [ " + filePath + " / " + key + " ] 第 [ " + 3 + " ] 次上传失败, 不再重试, 该图片上传失败");
							int number = judge.getNumber();
							number++;
							if (judge.getTemp() < judge.getTotal()) {
								if (number == judge.getTemp()) {
									judge.setFlag(true);
									judge.setNumber(0);
								} else {
									judge.setNumber(number);
								}
							} else {
								if (number == judge.getTotal()) {
									judge.setFlag(true);
									judge.setNumber(0);
								} else {
									judge.setNumber(number);
								}
							}
						}						
					}					
				}				
			} else {
				Log.i("uploadPhoto", "获取photoID失败: " + filePath);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
