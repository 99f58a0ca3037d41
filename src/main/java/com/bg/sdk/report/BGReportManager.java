/*
 * Singleton entry point for the game that forwards calls to BGReportAction and remembers the last
 * entity it received. Behaviour events that arrive before the session finishes permission handling
 * are queued. A thread started by the constructor waits for that flag, then posts everything in
 * the queue. Role reports, and events that arrive later, go out at once. An optional timer calls
 * the online report each minute while the activity state is 1.
 */
package com.bg.sdk.report;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class BGReportManager {
    private static BGReportManager instance = null;
    public static BGReportManager getInstance(){
        if(instance==null) {
            instance = new BGReportManager();
        }
        return instance;
    }

    Timer timer;
    /**
     * Holds behaviour logs until permission handling is done. The reportData thread adds entries
     * while the flush thread iterates, so the flush walks a copy of the list.
     */
    private List<BGDataEntity> dataEntities = new CopyOnWriteArrayList<>();

    private BGReportManager(){
        // Field initializers, including dataEntities and thread, run before this body, so the
        // thread exists here and starts with the first getInstance call.
        thread.start();
    }

    /**
     * 调用接口:激活上报
     */
    public void startGame(){
        BGReportAction.requestGameStart();
    }

    /**
     * 调用接口获取上报配置
     * @param listener
     */
    public void reportConfig(BGSDKListener listener){
        BGReportAction.reportConfig(listener);
    }

    Thread thread  = new Thread(new Runnable() {
        @Override
        public void run() {
            while(!BGSession.isIsDealPermission()){

            }
            for (BGDataEntity d : dataEntities){
                BGReportAction.reportActionLog(d);
            }
        }
    });

    private BGDataEntity mDataEntity;
    /**
     * 调用接口：提供给游戏，游戏调用接口提供数据
     * @param dataEntity
     */
    public void reportData(BGDataEntity dataEntity){
        // Stored before the type check, so getGameRoleInfo can return a behaviour event as well as
        // a role report.
        mDataEntity=dataEntity;

        //类型大于10为行为日志，否则为角色信息
        if(dataEntity.getDataType()>10){
            // A type 11 entity that arrives before permission handling ends is queued for the
            // flush thread; after that it is posted at once.
            if(!BGSession.isIsDealPermission()) {
                dataEntities.add(dataEntity);
            }else{
                BGReportAction.reportActionLog(dataEntity);
            }
        }else{
            BGReportAction.reportRoleInfo(dataEntity);
        }


    }

    /**
     * 调用接口：获取最后一次上报的数据
     */
    public BGDataEntity getGameRoleInfo(){
        return mDataEntity;
    }


    /**
     * 调用接口：开启在线上报定时任务
     */
    public void reportOnlineSchedule() {
        // A second call while a timer exists is ignored, so only one schedule runs.
        if (timer != null) {
            return;
        }

        timer = new Timer();
        // The first run is immediate, then it repeats every 60000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (BGSession.getActivityState() == 1) {
                    BGReportAction.reportOnline();
                }
            }
        }, 0, 1000 * 60);
    }

    /**
     * 调用接口：上报日志
     *
     * @param content 要上报的内容
     * @param logType 日志级别
     * @param listener
     */
    public void reportLog(final String content, final String logType, final BGSDKListener listener) {
        BGReportAction.reportLog(content, logType, listener);
    }



    public void chQuickDebug(BGSDKListener bgsdkListener) {
        BGReportAction.chQuickDebug(bgsdkListener);
    }
}
