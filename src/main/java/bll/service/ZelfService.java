/*
 * Runs the current user's video upload queue one row at a time. sync loads rows with status 0 and
 * trycount below 6, then hands each row that still exists and is not cancelled to UploadManager.
 * After each hand-off it polls until onZelfFinished sets ready again. onZelfFinished counts rows
 * down through remaining and, when it reaches zero, ends the sync and deletes rows with status 1.
 * syncing, remaining and ready are the state that sync and onZelfFinished share.
 */
package bll.service;

import android.util.Log;

import bll.manager.UploadManager;

import com.rentedor.pi.ALogApp;
import com.rentedor.pi.UserUtil;
import com.rentedor.pi.greendao.DaoSession;
import com.rentedor.pi.model.VZelf;

import java.util.List;

public class ZelfService {
    private static class SingletonHolder
    {
        private static final ZelfService instance = new ZelfService();
    }
    private ZelfService(){}
    public static ZelfService getInstance(){
        if(SingletonHolder.instance.daoSession==null){
            SingletonHolder.instance.daoSession=ALogApp.getsInstance().getDaoSession();
        }
        return SingletonHolder.instance;
    }
    /**
     * May be null; every query method below checks it and then returns null or does nothing.
     */
    private DaoSession daoSession = ALogApp.getsInstance().getDaoSession();

    /**获取投稿待上传的数据
     */
    public List<VZelf> getPendingZelfs(String mid){
        List<VZelf> vzelfs=null;
        if(daoSession!=null){
            try{
                // Rows with trycount 6 or more are left out, so a row that has used up its retries
                // is not picked up again by sync.
                vzelfs=daoSession.queryRaw(VZelf.class," where mid = ? and status = 0 and trycount < 6",mid);
            }catch (Exception e){e.printStackTrace();}
        }
        return vzelfs;
    }

    /**获取未完成的投稿
     */
    public List<VZelf> getUnfinishedZelfs(String mid){
        List<VZelf> vzelfs=null;
        if(daoSession!=null){
            try{
                vzelfs=daoSession.queryRaw(VZelf.class," where mid = ? and status = 0",mid);
            }catch (Exception e){e.printStackTrace();}
        }
        return vzelfs;
    }

    public VZelf getZelf(long zid,String mid){
        VZelf zelf=null;
        if(daoSession==null){
            return zelf;
        }
        try {
            String zidstr=String.valueOf(zid);
            // rowid is SQLite's row id, which the INTEGER PRIMARY KEY column _id aliases, so this
            // matches the entity id; because of the status = 0 filter, a finished row also comes
            // back as null.
            List<VZelf> vzelfs=daoSession.queryRaw(VZelf.class," where mid = ? and rowid=? and status = 0",mid,zidstr);
            if(vzelfs!=null && vzelfs.size()>0){
                zelf=vzelfs.get(0);
            }
        }catch (Exception e){e.printStackTrace();}
        return zelf;
    }

    /**删除已完成的投稿
     */
    public void deleteDoneZelfs(){
        String mid = UserService.getMid();
        if(mid==null || daoSession==null){
            return;
        }
        List<VZelf> doneZelfs=null;
        try{
            doneZelfs=daoSession.queryRaw(VZelf.class," where mid = ? and status = 1",mid);
            // Each delete has its own try, so one failing row does not stop the rest from being
            // removed.
            for (int i=0;i<doneZelfs.size();i++){
                try {
                    daoSession.getVZelfDao().deleteByKey(doneZelfs.get(i).getId());
                }catch (Exception e){e.printStackTrace();}
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public VZelf currentZelf=null;
    public boolean syncing=false;
    /**
     * Number of rows in the current sync not yet finished. It is set from the pending list size
     * and lowered once per row by onZelfFinished; for example, three pending rows set it to 3, and
     * the third finish brings it to 0.
     */
    private int remaining=0;
    private List<VZelf> pendingZelfs=null;
    private int syncedCount=0;
    boolean ready=true;
    private static String TAG="ZelfService";

    public void onZelfFinished(VZelf zelf){
        currentZelf=null;
        ready=true;
        --remaining;
        if(remaining<=0){
            syncing=false;
            deleteDoneZelfs();
        }
        if(zelf.getTrycount()>=6){//累计重试次数达到6次，更新本地UI,不再重试
            UserUtil.updateProgress(0f,null);//notify js in order to ignore upload by this video
        }
    }

    public void startSyncAsync(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                sync();
            }
        }).start();
    }

    public void sync(){
        Log.i(TAG,"sync");
        // A sync already in progress with rows left makes this call a no-op.
        if(syncing && remaining>0)
            return;
        if(UploadManager.uploading) {//正在上传,则不需要同步上传任务
            return;
        }
        syncedCount=0;
        syncing=true;
        Log.i(TAG,"begin");
        try
        {
            String mid = UserService.getMid();
            if(mid==null){
                syncing=false;
                return;
            }
            pendingZelfs=getPendingZelfs(mid);
            if(pendingZelfs==null){
                syncing=false;
                return;
            }
            remaining=pendingZelfs.size();
            if(remaining==0){
                syncing=false;
                return;
            }
            Log.i(TAG,"size"+remaining);
            ready=true;
            for (int i=0;i<pendingZelfs.size();)
            {
                // Sleeping and then continuing without advancing i re-checks the same row until
                // onZelfFinished sets ready; an interrupt just retries.
                if(!ready) {
                    try {
                        Thread.sleep(3000);
                        continue;
                    }catch (InterruptedException e){e.printStackTrace();continue;}
                }
                VZelf zelf=pendingZelfs.get(i);
                VZelf vzelflast = getZelf(zelf.getId(),zelf.getMid());
                if(vzelflast==null || vzelflast.getCancelflg()){//投稿已经取消或不存在,跳过去
                    i++;
                    // Skipped rows still count down remaining, so the sync can reach zero and end.
                    onZelfFinished(zelf);
                    continue;
                }
                currentZelf=zelf;
                ready=false;
                new UploadManager().upload(zelf);
                // After the last row is handed off the loop exits without waiting; remaining
                // reaches zero later through onZelfFinished.
                ++i;
            }
        }catch (Exception e){e.printStackTrace();syncing=false;}

    }
}
