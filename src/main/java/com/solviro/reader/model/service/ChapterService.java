/*
 * Stores chapters as files under the base path in books/{bookId}/. Each chapter has {chapterId}.hy
 * for the encrypted text and _additional, _md5 and _name side files beside it. Reading decrypts
 * the text with the device key and checks it against the saved md5 file. A chapter that fails the
 * check has its files deleted. Saving writes the side files first and the text last. Deletion
 * works per chapter, per book directory or for the whole books tree, through ChapterDao.
 */
package com.solviro.reader.model.service;

import android.support.annotation.NonNull;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.dao.ChapterDao;
import com.solviro.reader.model.domain.ChapterResult;
import com.solviro.reader.util.FileUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.MD5;
import com.solviro.reader.util.StringUtil;

import java.io.File;

/**
 * 章节的处理
 */
public class ChapterService {
    private static final String TAG = "ChapterService";
	private  static  int  flag =0 ;
	/**
	 * Root of every book directory, and the same path delBookAll removes.
	 */
	public static String getBookBasePath (){
		return ReaderApplication.getInstance().getBasePath()+File.separatorChar+"books";
	}
	
	public static String getBookBasePath (String basePath,int bookId){
		return basePath+File.separatorChar+"books"+File.separatorChar+bookId;
	}
	
	/**
	 * Every per-chapter path getter creates the book directory as a side effect. Even a read, an
	 * existence check or a chapter delete therefore leaves books/{bookId} in place.
	 */
	public static String getChapterPath(String basePath,int bookId, int chapterId){
		String bookPath = getBookBasePath(basePath, bookId);
		File  dirFile = new File(bookPath);
		dirFile.mkdirs();
		return bookPath+File.separatorChar+chapterId+".hy";
	}
	
	public static String getChapterAdditionalPath(String basePath,int bookId, int chapterId){
		String bookPath = getBookBasePath(basePath, bookId);
		File  dirFile = new File(bookPath);
		dirFile.mkdirs();
		return bookPath+File.separatorChar+chapterId+"_additional.hy";
	}
	
	public static String getChapterMd5Path(String basePath,int bookId, int chapterId){
		String bookPath = getBookBasePath(basePath, bookId);
		File  dirFile = new File(bookPath);
		dirFile.mkdirs();
		return bookPath+File.separatorChar+chapterId+"_md5.hy";
	}
	
	
	public static String getChapterNamePath(String basePath,int bookId, int chapterId){
		String bookPath = getBookBasePath(basePath, bookId);
		File  dirFile = new File(bookPath);
		dirFile.mkdirs();
		return bookPath+File.separatorChar+chapterId+"_name.hy";
	}
	
	/**
	 * Deletes the text, additional and md5 files, and leaves the _name file untouched.
	 */
	public static void delChapterFile(int bookId,int chapterId){
		LogUtil.logd(TAG, String.format("delChapterFile...booId=%d...chapterId=%d", bookId,chapterId));
		String path = getChapterPath(ReaderApplication.getInstance().getBasePath(), bookId, chapterId);
		ChapterDao.delFile(path);
		
		path=getChapterAdditionalPath(ReaderApplication.getInstance().getBasePath(), bookId, chapterId);
		ChapterDao.delFile(path);
		
		path=getChapterMd5Path(ReaderApplication.getInstance().getBasePath(), bookId, chapterId);
		ChapterDao.delFile(path);
		
	}
	
	/**
	 * Targets the book directory as a whole rather than single chapter files.
	 */
	public static void delBook(int bookId){
		String path = getBookBasePath(ReaderApplication.getInstance().getBasePath(), bookId);
		ChapterDao.delFile(path);
	}
	
	public static String getBookPath(int bookId){
		return getBookBasePath(ReaderApplication.getInstance().getBasePath(), bookId);
	}
	
	public static void delBookAll(){
		String path = ReaderApplication.getInstance().getBasePath()+File.separatorChar+"books";
		ChapterDao.delFile(path);
	}

    public static ChapterResult getChapterContent(int bookId,int chapterId){
        String basePath = ReaderApplication.getInstance().getBasePath();
        String cpath = getChapterPath(basePath, bookId, chapterId);
        String deviceKey =ReaderApplication.getInstance().getDeviceKey();
        // With no deviceKey there is no key to decrypt with, so the result is null rather than a
        // ChapterResult.
        return  StringUtil.strIsNull(deviceKey)?null:getChapterResult(bookId, chapterId, cpath,deviceKey);

    }
	
	@NonNull
	private static ChapterResult getChapterResult(int bookId, int chapterId, String cpath,String deviceKey) {
		ChapterResult result = new ChapterResult();
		String content = ChapterDao.decryptContent(deviceKey,cpath);
		if(StringUtil.strIsNull(content)){
			// 3: 无内容
			result.setState(3);
		}else{
			boolean checkState = checkChapterContent(bookId, chapterId, content);
			if(checkState){
				result.setData(content);
			}else{
				
				// Removing the failed files means hasChapter reports false for this chapter
				// afterwards.
				delChapterFile(bookId, chapterId);
			}
			// 1: 正确, 2: 校验失败
			result.setState(checkState?1:2);

		}
		return result;
	}
	
	/**
	 * 检查章节的内容
	 * @param bookId
	 * @param chapterId
	 * @param content
	 * @return  true 正确 ， false 错误
	 */
	public static boolean checkChapterContent( int bookId ,int chapterId , String content  ){
		// Empty content always fails. With no md5 file the content passes unchecked. Otherwise the
		// stored value must equal the first 16 characters of the string MD5.MD5 computes for the
		// content.
		boolean state = false;
		String md5;
        if(StringUtil.strNotNull(content)){
			md5 = getChapterMd5Content(bookId,chapterId);
			if(StringUtil.strIsNull(md5)){
				// no check
				state = true;
			}else{
				String currentMd5 = MD5.MD5(content);
                if(StringUtil.strNotNull(md5)) {
                    if (null != currentMd5 && md5.equals(currentMd5.substring(0, 16))) {
                        state = true;
                    }
                }
			}
			
			
		}
		return state;
	}
	
	/**
	 * Returns null when the file does not exist, separating a missing side file from one that was
	 * read.
	 */
	public static String getChapterAdditionalContent(int bookId,int chapterId){
		String path = getChapterAdditionalPath(ReaderApplication.getInstance().getBasePath(), bookId, chapterId);
		return !FileUtil.hasFile(path)?null:ChapterDao.getContent(path);
	}
	
	public static String getChapterMd5Content(int bookId,int chapterId){
		String path = getChapterMd5Path(ReaderApplication.getInstance().getBasePath(), bookId, chapterId);
		return !FileUtil.hasFile(path)?null:ChapterDao.getContent(path);
	}
	
	public static String getChapterNameContent(int bookId,int chapterId){
		String path = getChapterNamePath(ReaderApplication.getInstance().getBasePath(), bookId, chapterId);
		return !FileUtil.hasFile(path)?null:ChapterDao.getContent(path);
	}
	
	
	
	
	/**
	 * Side files are written only for non-empty values, and an earlier side file stays as it is
	 * when its new value is empty. The return value reflects only the text save, and exceptions
	 * from any write propagate.
	 */
	public static boolean saveChapter(int bookId,int chapterId ,String content, String additional, String md5) throws Exception{
		String basePath = ReaderApplication.getInstance().getBasePath();
		String  apath ;
		if(StringUtil.strNotNull(additional)){
			apath = getChapterAdditionalPath(basePath, bookId, chapterId);
			ChapterDao.saveContent(additional, apath);
		}
		if(StringUtil.strNotNull(md5)){
			apath = getChapterMd5Path(basePath, bookId, chapterId);
			ChapterDao.saveContent(md5, apath);
		}
		
		
		String path = getChapterPath(basePath, bookId, chapterId);
		return  ChapterDao.saveContent(content, path);
		
	}
	
	/**
	 * Same as the five-argument overload, plus the _name file when chapterName is non-empty.
	 */
	public static boolean saveChapter(int bookId,int chapterId ,String  chapterName,String content, String additional, String md5) throws Exception{
		String basePath = ReaderApplication.getInstance().getBasePath();
		String  apath ;
		if(StringUtil.strNotNull(additional)){
			apath = getChapterAdditionalPath(basePath, bookId, chapterId);
			ChapterDao.saveContent(additional, apath);
		}
		if(StringUtil.strNotNull(md5)){
			apath = getChapterMd5Path(basePath, bookId, chapterId);
			ChapterDao.saveContent(md5, apath);
		}
		
		if(StringUtil.strNotNull(chapterName)){
			apath = getChapterNamePath(basePath, bookId, chapterId);
			ChapterDao.saveContent(chapterName, apath);
		}
		
		
		String path = getChapterPath(basePath, bookId, chapterId);
		return  ChapterDao.saveContent(content, path);
		
	}
	
	/**
	 * Checks only the text file; side files play no part.
	 */
	public static boolean hasChapter(int bookId,int chapterId){
		String path = getChapterPath(ReaderApplication.getInstance().getBasePath(), bookId, chapterId);
		return FileUtil.hasFile(path);
	}

}
