/*
 * Stores the app's local data in one SQLite database: saved news items, the signed-in user's
 * details and the user's upload records. Every public method opens its own handle through the
 * private open helpers, runs one statement or query, and closes the handle before returning, so
 * mDatabase holds a live connection only during a call. Upload file lists are kept as three
 * parallel ';'-joined strings that insertUploadInfo and updateUploadInfo build and getMyUploadInfo
 * splits back into FileItem objects by position.
 */
package com.belvenix.mobile.zs.ntclient.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvenix.mobile.zs.ntclient.model.news.FileItem;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.model.news.UploadInfo;

import java.util.ArrayList;
import java.util.List;

public class MySQliteOpenHelper extends SQLiteOpenHelper {


    /**
     * Passed to SQLiteOpenHelper with SQL_NAME; because onUpgrade is empty, a device still holding
     * an older version number gets no schema changes, and tables are created only by onCreate on a
     * new database file.
     */
    public static final int VERSION = 2;
    
    //库名
    public static final String SQL_NAME="zsnt_new1";
    
    //收藏新闻表
    public static final String COLLECT_TABLE_NAME="collectinfo_new1";
    public static final String COLLECT_CATEGORYTYPE="categorytype";
    public static final String COLLECT_NEWSID="newsid";
    public static final String COLLECT_RESTYPE="restype";
    public static final String COLLECT_DATETIME="datetime";
    public static final String COLLECT_TITLE="title";
    public static final String COLLECT_THUMBNUM="thumbnum";
    public static final String COLLECT_THUMBURL="thumburl";
    public static final String COLLECT_PREVIEWIMAGES="previewimages";
    public static final String COLLECT_PICNUM="picnum";
    public static final String COLLECT_DOWNURL="downurl";
    
    //创建收藏新闻表
    public static final String CREATE_COLLECT_TABLE="create table if not exists "+COLLECT_TABLE_NAME+"("
            +COLLECT_CATEGORYTYPE+" integer not null,"
            +COLLECT_NEWSID +" varchar(100) primary key not null,"
            +COLLECT_RESTYPE+" varchar(100),"
            +COLLECT_DATETIME+" varchar(100),"
            +COLLECT_TITLE+" varchar(100),"
            +COLLECT_THUMBNUM+" integer,"
            +COLLECT_THUMBURL+" varchar(100),"
            +COLLECT_PREVIEWIMAGES+" varchar(200),"
            +COLLECT_PICNUM+" ingeger,"
            +COLLECT_DOWNURL+" varchar(100)"
            + ");";
    

    //用户登录表
    public static final String USER_TABLE_NAME="userinfo_new1";
    public static final String USER_SID="sid";
    public static final String USER_USERID="userid";
    public static final String USER_NAME="username";
    public static final String USER_PASSWORD="password";
    public static final String USER_EMAIL="email";
    
    public static final String USER_PHONE="telephone";
    
    public static final String USER_SHAKE_UID="shakeid";
    
    public static final String USER_DATETIME="datetime";
    
    //创建用户登录表
    public static final String CREATE_USER_TABLE="create table if not exists "+USER_TABLE_NAME+"("
            +USER_SID+" integer primary key,"
            +USER_NAME+" varchar(100) not null,"
            +USER_PASSWORD+" varchar(100) not null,"
            +USER_EMAIL+" varchar(200),"
            +USER_PHONE+" varchar(20),"
            +USER_SHAKE_UID+" varchar(32),"
            +USER_USERID+" integer,"
            +USER_DATETIME +" timestamp not null default (datetime('now','localtime'))"
            + ");";

    
    //我的上传表
    public static final String UPLOAD_TABLE_NAME="uploadinfo_new1";
    public static final String UPLOAD_SID="sid";
    public static final String UPLOAD_TITLE="title";
    public static final String UPLOAD_DESCRIPTION="description";
    public static final String UPLOAD_CONTACT_NAME="contactname";
    public static final String UPLOAD_CONTACK_PHONE="contactphone";
    public static final String UPLOAD_FILETYPES="filetypes";
    public static final String UPLOAD_FILENAMES="filenames";
    public static final String UPLOAD_THUMBNAMES="thumbnames";
    public static final String UPLOAD_UPDATESTATE="updatestate";
    public static final String UPLOAD_DATETIME="datetime";
    public static final String CREATE_UPLOAD_TABLE="create table if not exists "+UPLOAD_TABLE_NAME+"("
            +UPLOAD_SID+" integer primary key,"//主键，自增量
            +UPLOAD_TITLE+" varchar(256) not null,"//标题
            +UPLOAD_DESCRIPTION+" varchar(1000) not null,"//描述
            +UPLOAD_CONTACT_NAME+" varchar(100) not null,"//联系人姓名
            +UPLOAD_CONTACK_PHONE+" varchar(50) not null,"//联系人电话
            +UPLOAD_FILETYPES+" varchar(100) not null,"//文件类型
            +UPLOAD_FILENAMES+" varchar(800) not null,"//文件名
            +UPLOAD_THUMBNAMES+" varchar(800) not null,"//缩略图
            + UPLOAD_UPDATESTATE+" varchar(1),"//更新状态
            + UPLOAD_DATETIME+" timestamp not null default (datetime('now','localtime'))"//时间 
            + ");";
    
    /**
     * Shared by every public method: each one assigns it by opening the database, then closes it
     * before returning, so nothing relies on it staying open between calls.
     */
    private SQLiteDatabase mDatabase;

    public MySQliteOpenHelper(Context context) {
        super(context, SQL_NAME, null, VERSION);
    }

    /**
     * Runs only when the database file is first created; the 'if not exists' clauses keep the
     * three statements harmless if any table is already present.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_COLLECT_TABLE);
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_UPLOAD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {    
    }
    
    
    private void openWritableDatabase(){
        mDatabase=getWritableDatabase();   
    }
    
    private void openOnlyReadDatabase(){
        mDatabase=getReadableDatabase(); 
    }
    
    private void closeDatabase(){
        mDatabase.close();   
    }
    
    
    //收藏
    public boolean queryIsCollect(NewsInfo newsInfo){
        // Decides by whether the cursor has a first row: any row with a matching newsid counts as
        // saved, and both branches close the cursor and database before returning.
        boolean isCollectd=false;
        openOnlyReadDatabase();
        // The id is written into the SQL as a bare number, so it compares against the text stored
        // by insertCollect through the column's affinity; for example, id 57 matches the stored
        // "57".
        String sql="select * from collectinfo_new1 where newsid = "+newsInfo.id+";";
        Cursor cursor=mDatabase.rawQuery(sql, null);
        if(!cursor.moveToFirst()){
            cursor.close();
            closeDatabase();
            isCollectd=false;
        }else{
            cursor.close();
            closeDatabase();
            isCollectd=true;
        }        
        
        return isCollectd;
    }
    
    
    public void insertCollect(NewsInfo newsInfo,int categoryType){
        openWritableDatabase();
        // newsid is the primary key, so inserting an id that is already saved makes execSQL throw;
        // queryIsCollect lets a caller check first.
        String sql="insert into collectinfo_new1(categorytype,newsid,restype,datetime,title,thumbnum,thumburl,previewimages,picnum,downurl) " 
                                 + "values (?,?,?,?,?,?,?,?,?,?);";
        
        // 以文本形式绑定，与原先拼接进SQL的值一致
        mDatabase.execSQL(sql, new Object[]{
                                 String.valueOf(categoryType),String.valueOf(newsInfo.id),String.valueOf(newsInfo.type),
                                 String.valueOf(newsInfo.publishtime),String.valueOf(newsInfo.title),String.valueOf(newsInfo.thumbnum),
                                 String.valueOf(newsInfo.thumburl),String.valueOf(newsInfo.pictures),String.valueOf(newsInfo.picnum),
                                 String.valueOf(newsInfo.downurl)
                                 });
        // Reached only if the insert succeeded; String.valueOf turns a null field into the
        // four-letter text "null", which is what gets stored.
        closeDatabase();
        
    }
    
    
    public void deleteCollect(NewsInfo newsInfo){
        openWritableDatabase();
        // Removes at most one row because newsid is the primary key; an id that is not saved
        // deletes nothing and raises no error.
        String sql="delete from collectinfo_new1 where newsid = "+newsInfo.id+";";
        mDatabase.execSQL(sql);
        closeDatabase();
        
    }
    
    //取得用户名
    public String getUsername(){
        // Like the other user getters, returns "" when the user table is empty and otherwise reads
        // only the first row the query returns.
        String username="";
        openOnlyReadDatabase();
        String sql="select * from userinfo_new1;";
        Cursor cursor=mDatabase.rawQuery(sql, null);
        if(!cursor.moveToFirst()){
            cursor.close();
           
        }else{
            // saveUserInfo never clears old rows, so the first row is only the current user if
            // deleteUserInfo ran before the last save.
            username=cursor.getString(cursor.getColumnIndex(USER_NAME));
            cursor.close();
        }     
        closeDatabase();
        
        return username;
    }
    
    
    //取得摇一摇设置ID
    public String getShakeId(){
        String shakeId="";
        openOnlyReadDatabase();
        String sql="select * from userinfo_new1;";
        Cursor cursor=mDatabase.rawQuery(sql, null);
        if(!cursor.moveToFirst()){
            cursor.close();
           
        }else{
            shakeId=cursor.getString(cursor.getColumnIndex(USER_SHAKE_UID));
            cursor.close();
        }     
        closeDatabase();
        
        return shakeId;
    }
    
    
    //取得用户电话
    public String getTelephone(){
        String telephone="";
        openOnlyReadDatabase();
        String sql="select * from userinfo_new1;";
        Cursor cursor=mDatabase.rawQuery(sql, null);
        if(!cursor.moveToFirst()){
            cursor.close();
           
        }else{
        	// getCount reports every row in the user table, although only the first row's
        	// telephone is returned.
        	System.out.println("cursor.getCount()-------------->"+cursor.getCount());
            telephone=cursor.getString(cursor.getColumnIndex(USER_PHONE));
            cursor.close();
        }     
        closeDatabase();
        
        return telephone;
    }
    
    //取得userid
    public String getUserid(){
        String userid="";
        openOnlyReadDatabase();
        String sql="select * from userinfo_new1;";
        Cursor cursor=mDatabase.rawQuery(sql, null);
        if(!cursor.moveToFirst()){
            cursor.close();  
        }else{
            // userid is an integer column, and getString returns its text form, e.g. 42 becomes
            // "42".
            userid=cursor.getString(cursor.getColumnIndex(USER_USERID));
            cursor.close();
        }     
        closeDatabase();       
        return userid;
    }
    
    //取得真实姓名
    public String getRealname(){
        String realname="";
        openOnlyReadDatabase();
        String sql="select * from userinfo_new1;";
        Cursor cursor=mDatabase.rawQuery(sql, null);
        if(!cursor.moveToFirst()){
            cursor.close();  
        }else{
            // Reads the email column, which is where saveUserInfo stores its realname argument.
            realname=cursor.getString(cursor.getColumnIndex(USER_EMAIL));
            cursor.close();
        }     
        closeDatabase();       
        return realname;
    }
    
    //取得密码
    public String getPassword(){
        String password="";
        openOnlyReadDatabase();
        String sql="select * from userinfo_new1;";
        Cursor cursor=mDatabase.rawQuery(sql, null);
        if(!cursor.moveToFirst()){
            cursor.close();  
        }else{
            password=cursor.getString(cursor.getColumnIndex(USER_PASSWORD));
            cursor.close();
        }     
        closeDatabase();       
        return password;
    }
   
    
    //保存登陆用户信息
    public void saveUserInfo(String realname,String username,String password,String userId,String telephone,String shakeId){
        
        openWritableDatabase();
        // Binds realname into the email column; sid is filled in automatically as the integer
        // primary key and datetime by its local-time default.
        String sql="insert into userinfo_new1(email,username,password,userid,telephone,shakeid) " 
                                 + "values (?,?,?,?,?,?)";
        // Each value goes through String.valueOf, so a null argument is saved as the text "null"
        // and later returned as that text by the getters.
        mDatabase.execSQL(sql, new Object[]{
                                 String.valueOf(realname),String.valueOf(username),String.valueOf(password),
                                 String.valueOf(userId),String.valueOf(telephone),String.valueOf(shakeId)
                                 });
        closeDatabase();   
        
    }
    
    //删除用户登陆信息
    public void deleteUserInfo(){
        // Clears every user row, leaving the table empty so the getters return "" until
        // saveUserInfo runs again.
        openWritableDatabase();
        String sql="delete from userinfo_new1;";
        mDatabase.execSQL(sql);
        closeDatabase();
    }
    
    
    //取得所有收藏新闻
    public void getCollectList(List<NewsInfo> list){
        // Appends to the caller's list rather than replacing it, so a reused list must be cleared
        // first; an empty table leaves it unchanged.
        openOnlyReadDatabase();
        String sql="select * from collectinfo_new1";
        Cursor cursor=mDatabase.rawQuery(sql, null);
        if(!cursor.moveToFirst()){
            cursor.close();
            closeDatabase();       
        }else{
            do{
                NewsInfo newsInfo=new NewsInfo();
                
                newsInfo.categoryType=cursor.getInt(cursor.getColumnIndex(COLLECT_CATEGORYTYPE));
                // newsid was stored as text by insertCollect, so it is parsed back to an int here,
                // e.g. "1024" becomes 1024.
                newsInfo.id=Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLLECT_NEWSID)));
                newsInfo.type=cursor.getString(cursor.getColumnIndex(COLLECT_RESTYPE));
                newsInfo.title=cursor.getString(cursor.getColumnIndex(COLLECT_TITLE));
                newsInfo.publishtime=cursor.getString(cursor.getColumnIndex(COLLECT_DATETIME));
                newsInfo.thumbnum=cursor.getInt(cursor.getColumnIndex(COLLECT_THUMBNUM));               
                newsInfo.thumburl=cursor.getString(cursor.getColumnIndex(COLLECT_THUMBURL));
                newsInfo.pictures=cursor.getString(cursor.getColumnIndex(COLLECT_PREVIEWIMAGES));
                newsInfo.picnum=cursor.getInt(cursor.getColumnIndex(COLLECT_PICNUM));
                newsInfo.downurl=cursor.getString(cursor.getColumnIndex(COLLECT_DOWNURL));
                
                list.add(newsInfo);                          
                
            }while(cursor.moveToNext());
            cursor.close();
            closeDatabase();       
        } 
        
    }
    
    
    //取得我的上传信息表
    public void getMyUploadInfo(List<UploadInfo> mylist){
        openOnlyReadDatabase();
        // sid is the rowid SQLite assigns on insert, so descending sid puts the most recently
        // inserted uploads first.
        String sql="select * from uploadinfo_new1 order by sid desc;";
        Cursor cursor=mDatabase.rawQuery(sql, null);
        if(cursor.moveToFirst()){
            do{
                UploadInfo uploadInfo=new UploadInfo();
                ArrayList<FileItem> list=new ArrayList<FileItem>();
                uploadInfo.setId(cursor.getInt(cursor.getColumnIndex(UPLOAD_SID)));
                uploadInfo.setTitle(cursor.getString(cursor.getColumnIndex(UPLOAD_TITLE)));
                uploadInfo.setDescription(cursor.getString(cursor.getColumnIndex(UPLOAD_DESCRIPTION)));
                uploadInfo.setUserPhone(cursor.getString(cursor.getColumnIndex(UPLOAD_CONTACK_PHONE)));
                uploadInfo.setUpdatestate(cursor.getString(cursor.getColumnIndex(UPLOAD_UPDATESTATE)));
                uploadInfo.setDatetime(cursor.getString(cursor.getColumnIndex(UPLOAD_DATETIME)));
                String filetypedb=cursor.getString(cursor.getColumnIndex(UPLOAD_FILETYPES));
                String filenamedb=cursor.getString(cursor.getColumnIndex(UPLOAD_FILENAMES));
                String thumbnamedb=cursor.getString(cursor.getColumnIndex(UPLOAD_THUMBNAMES));
                // Only the file names drop trailing empties; types and thumbnails keep them with
                // limit -1, so the loop bounded by filenames can still index the other two arrays.
                // For "a.jpg;b.jpg;" the names give two entries while "t1;t2;" gives three, the
                // last being "".
                String[] filetypes=filetypedb.split(";", -1);
                String[] filenames=filenamedb.split(";");
                String[] thumbnames=thumbnamedb.split(";", -1);
                // Pairs entries by position, so the three stored strings must list files in the
                // same order and the types and thumbnails must have at least as many entries as
                // the names.
                for(int i=0;i<filenames.length;i++){
                    String filename=filenames[i].trim();
                    String filetype=filetypes[i].trim();
                    String thumbname=thumbnames[i].trim();
                    // Skips blank names, which covers a record saved with no files: "".split(";")
                    // yields one empty name, so that row ends up with an empty file list.
                    if(!("".equals(filename))){
                        FileItem file=new FileItem();
                        file.setFilename(filename);
                        file.setFiletype(filetype);
                        file.setThumbname(thumbname);
                        list.add(file);
                    }
                }
                // Every row gets its own new list, so files never carry over from one upload to
                // the next.
                uploadInfo.setFiles(list);  
                mylist.add(uploadInfo);             
            }while(cursor.moveToNext());     
            cursor.close();
            closeDatabase();
            
        }else{
            cursor.close();
            closeDatabase();   
        }
    }
    
    
    //跟新我的上传信息表
    public void updateUploadInfo(UploadInfo uploadInfo){  
        openWritableDatabase();
        
        String filetypedb="";
        String filenamedb="";
        String thumbnamedb="";
        ArrayList<FileItem> list=uploadInfo.getFiles();
        
        // With a null or empty file list all three joined strings stay "", which getMyUploadInfo
        // reads back as no files.
        if((null!=list)&&(list.size()>0)){
            for(int i=0;i<list.size();i++){
                FileItem fileitem=list.get(i);
                // Each part is trimmed and followed by ';', so two files give "type1;type2;" with
                // a trailing separator that the reader's split accounts for.
                filetypedb=filetypedb+fileitem.getFiletype().trim()+";";
                filenamedb=filenamedb+fileitem.getFilename().trim()+";";
                thumbnamedb=thumbnamedb+fileitem.getThumbname().trim()+";";
            }
        }
       // Rewrites every column except sid and datetime, so the record keeps its original time and
       // its place in the newest-first order.
       String sql="update uploadinfo_new1 set title=?,description=?,contactname=?,contactphone=?, filetypes=?,filenames=?,thumbnames=?,updatestate=? " 
                                            + " where sid=?";
       // contactname is always written as the fixed text "aaa"; getMyUploadInfo never reads that
       // column back.
       mDatabase.execSQL(sql, new Object[]{
                                            uploadInfo.getTitle().trim(),
                                            uploadInfo.getDescription().trim(),
                                            "aaa",
                                            uploadInfo.getUserPhone().trim(),
                                            filetypedb,
                                            filenamedb,
                                            thumbnamedb,
                                            uploadInfo.getUpdatestate().trim(),
                                            String.valueOf(uploadInfo.getId())
                                        });
       closeDatabase();
   }
    
    
    //插入数据到我的上传信息表中
    public void insertUploadInfo(UploadInfo uploadInfo){  
         openWritableDatabase();
         
         String filetypedb="";
         String filenamedb="";
         String thumbnamedb="";
         ArrayList<FileItem> list=uploadInfo.getFiles();
         
         if((null!=list)&&(list.size()>0)){
             for(int i=0;i<list.size();i++){
                 FileItem fileitem=list.get(i);
                 filetypedb=filetypedb+fileitem.getFiletype().trim()+";";
                 filenamedb=filenamedb+fileitem.getFilename().trim()+";";
                 thumbnamedb=thumbnamedb+fileitem.getThumbname().trim()+";";
             }
         }
        // datetime is supplied explicitly from the UploadInfo instead of taking the column's
        // local-time default, which lets the follow-up query find the row by that same value.
        String sql="insert into uploadinfo_new1(title,description,contactname,contactphone,filetypes,filenames,thumbnames,updatestate,datetime) "
                                             + "values(?,?,?,?,?,?,?,?,? )";
        mDatabase.execSQL(sql, new Object[]{
                                            uploadInfo.getTitle().trim(),
                                            uploadInfo.getDescription().trim(),
                                            "aaa",
                                            uploadInfo.getUserPhone().trim(),
                                            filetypedb,
                                            filenamedb,
                                            thumbnamedb,
                                            uploadInfo.getUpdatestate().trim(),
                                            uploadInfo.getDatetime().trim()
                                        });
        
        // Looks up the new row by the datetime just written in order to learn the sid SQLite
        // assigned.
        String sql1="select * from uploadinfo_new1 where datetime=?;";
        
        Cursor cursor=mDatabase.rawQuery(sql1, new String[]{
                                        uploadInfo.getDatetime().trim()
                                      });
        // Takes the last row the query returns, so when several uploads share the same datetime,
        // only one of their sids is copied into uploadInfo; if none match, the id is left
        // unchanged.
        if(!cursor.moveToLast()){
            cursor.close();
            closeDatabase();       
        }else{           
            uploadInfo.setId(cursor.getInt(cursor.getColumnIndex(UPLOAD_SID)));           
            cursor.close();
            closeDatabase();            
        } 
        
    }
    
   
    
   //删除我的上传信息
    public void deleteUplaodInfo(UploadInfo uploadInfo){
        openWritableDatabase();
        // The id is formatted inside quotes, and SQLite's integer affinity on sid still makes, for
        // example, '7' match row 7.
        String sql=String.format("delete from uploadinfo_new1 where sid='%d' ",
                                 uploadInfo.getId()
                                );
        mDatabase.execSQL(sql);
        closeDatabase();
    }
}
