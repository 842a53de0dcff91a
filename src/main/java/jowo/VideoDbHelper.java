/*
 * Owns the SQLite file "shortvideo.db", which holds two tables: videoplay, one row per episode
 * keyed "vid_dramaNum", and videoinfo, one row per drama keyed by vid. saveVideoList writes an
 * episode list and its drama in one transaction, updateLastPlay moves the last-played flag, and
 * deleteExpiredPlays and clearVideoPlays remove rows. Every method is synchronized on the
 * singleton and closes the database when it finishes, so DramaRepository blocks that lock this
 * same object cannot overlap them.
 */
package jowo;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import j.drama.play.jowosdk.entity.response.DramaInfo;
import j.drama.play.jowosdk.entity.response.Episodes;

import java.util.ArrayList;

/**
 * 存储视频信息
 */
public final class VideoDbHelper extends SQLiteOpenHelper {
    /**
     * Process-wide helper, created on the first getInstance call.
     */
    public static VideoDbHelper instance;

    /**
     * The context passed on the first call is the one kept; later arguments are ignored.
     */
    public static synchronized VideoDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VideoDbHelper(context);
        }
        return instance;
    }

    public VideoDbHelper(Context context) {
        // Schema version 1; raising it makes SQLite run onUpgrade.
        super(context, "shortvideo.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists videoplay (id text primary key ,dramainfo text,vid int  not null,dramanum int  not null,language text,fileid text,playersign text,expiretime long  not null,savetime long  not null,lastplay int  not null,extra1 text  )");
        db.execSQL("create table if not exists videoinfo (vid text primary key ,name text,description text,language text,dramaCount int  not null,cover text,isDubbing int  not null,extra1 text  )");

    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only videoplay is dropped and recreated; videoinfo keeps its rows because its create
        // statement uses "if not exists".
        db.execSQL("DROP TABLE IF EXISTS videoplay");
        db.execSQL("create table if not exists videoplay (id text primary key ,dramainfo text,vid int  not null,dramanum int  not null,language text,fileid text,playersign text,expiretime long  not null,savetime long  not null,lastplay int  not null,extra1 text  )");
        db.execSQL("create table if not exists videoinfo (vid text primary key ,name text,description text,language text,dramaCount int  not null,cover text,isDubbing int  not null,extra1 text  )");

    }

    public final synchronized void clearVideoPlays() {

        SQLiteDatabase sQLiteDatabase = null;
        if ((sQLiteDatabase = getWritableDatabase()) == null) {
            return;
        }
        try {
            sQLiteDatabase.execSQL("delete from  videoplay");
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sQLiteDatabase.close();
        }


    }

    public final synchronized void deleteExpiredPlays() {
        SQLiteDatabase sQLiteDatabase = null;
        if ((sQLiteDatabase = getWritableDatabase()) == null) {
            return;
        }

        try {
            // Rows saved more than 24 hours ago are deleted; at time 100,000,000 the cutoff is
            // 13,600,000.
            long expirationTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
            String sql = "DELETE FROM videoplay WHERE savetime < ?";
            sQLiteDatabase.beginTransaction();
            sQLiteDatabase.execSQL(sql, new Object[]{ expirationTime });
            sQLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sQLiteDatabase.endTransaction();
            sQLiteDatabase.close();
        }

    }


    /**
     * Every episode replaces any existing row with the same id, and the drama row is taken from
     * the first episode's DramaInfo when that is present.
     */
    public final synchronized void saveVideoList(ArrayList<Episodes> episodesList) {

        SQLiteDatabase sQLiteDatabase = null;
        if ((sQLiteDatabase = getWritableDatabase()) == null) {
            return;
        }
        try {
            DramaInfo dramaInfo = new DramaInfo();
            sQLiteDatabase.beginTransaction();
            for (int i = 0; i < episodesList.size(); i++) {
                Episodes episodes = episodesList.get(i);
                if (i == 0 && episodes.getDramaInfo() != null) {
                    dramaInfo = episodes.getDramaInfo();
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("id", episodes.getVid() + "_" + episodes.getDramaNum() + "");
                contentValues.put("dramainfo", "");
                contentValues.put("vid", episodes.getVid() + "");
                contentValues.put("dramanum", episodes.getDramaNum() + "");
                contentValues.put("language", episodes.getLanguage() + "");
                contentValues.put("fileid", episodes.getFileId() + "");
                contentValues.put("playersign", episodes.getPlayerSign() + "");
                contentValues.put("savetime", episodes.getSaveTime() + "");
                contentValues.put("expiretime", episodes.getExpireTime() + "");
                // An episode is flagged last-played when its number equals the dramaNum in its
                // DramaInfo; episodes 1 to 5 with dramaNum 3 flag only "vid_3", and one without a
                // DramaInfo is not flagged.
                contentValues.put("lastplay", episodes.getDramaInfo() != null && episodes.getDramaNum() == episodes.getDramaInfo().getDramaNum() ? "1" : "0");
                sQLiteDatabase.insertWithOnConflict("videoplay", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            ContentValues dramaValues = new ContentValues();
            dramaValues.put("vid", dramaInfo.getVid() + "");
            dramaValues.put("name", dramaInfo.getName());
            dramaValues.put("description", dramaInfo.getDescription());
            dramaValues.put("language", dramaInfo.getLanguage() + "");
            dramaValues.put("dramaCount", dramaInfo.getDramaCount() + "");
            dramaValues.put("cover", dramaInfo.getCover() + "");
            dramaValues.put("extra1", dramaInfo.getCoverHor() + "");
            dramaValues.put("isDubbing", dramaInfo.getIsDubbing() + "");
            sQLiteDatabase.insertWithOnConflict("videoinfo", null, dramaValues, SQLiteDatabase.CONFLICT_REPLACE);
            // Any exception skips this call, so endTransaction rolls back every insert of the
            // batch.
            sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            if (DebugSettings.debug) {
                Log.e("JOWOSdk", "saveVideoList error " + e.getMessage());

            }
        } finally {
            sQLiteDatabase.endTransaction();
            sQLiteDatabase.close();
        }

    }


    /**
     * A lastPlay of 0 clears the flag on all episodes of the drama; any other value sets it on the
     * single row "vid_dramaNum".
     */
    public final synchronized void updateLastPlay(int vid, int lastPlay, int dramaNum) {

        String errorPrefix = "update error:";

        SQLiteDatabase sQLiteDatabase = getReadableDatabase();
        if (lastPlay == 0) {
            try {
                sQLiteDatabase.beginTransaction();
                String sql = "UPDATE videoplay SET lastplay = ? WHERE vid = ?";
                sQLiteDatabase.execSQL(sql, new Object[]{ String.valueOf(lastPlay),  String.valueOf(vid) });
                sQLiteDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                if (DebugSettings.debug) {
                    Log.e("JOWOSdk", errorPrefix + ex.getMessage() );
                }
            } finally {
                sQLiteDatabase.endTransaction();
                sQLiteDatabase.close();
            }
        } else {
            try {
                sQLiteDatabase.beginTransaction();
                String sql = "UPDATE videoplay SET lastplay = ? WHERE id = ?";
                sQLiteDatabase.execSQL(sql, new Object[]{ String.valueOf(lastPlay),  String.valueOf(vid + "_" + dramaNum) });
                sQLiteDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                if (DebugSettings.debug) {
                    Log.e("JOWOSdk", errorPrefix + ex.getMessage() );
                }
            } finally {
                sQLiteDatabase.endTransaction();
                sQLiteDatabase.close();
            }

        }
    }



}
