/*
 * Collects app log lines and device snapshots into two bounded static queues and uploads them to
 * the server in batches from a background thread. init must run first: it captures the device
 * serial and model and starts LogWorker. Before that, queued entries carry null device fields and
 * nothing sends them. write and its level shortcuts fill the log queue, and record fills the
 * device queue. Every ten seconds the worker drains both queues and posts each slice as a JSON
 * array. Send failures are caught and that slice is not queued again.
 */
package com.dordero.shunguang.base.monitor;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.dordero.shunguang.base.http.HttpDataUtils;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class MonitorLog {

    /**
     * The levels are spaced 1000 apart, with 0 for debug up to 3000 for error, and are sent as
     * plain ints in each LogInfo.
     */
    private static int LOG_LEVEL_DEBUG = 0;
    private static int LOG_LEVEL_INFO = 1000;
    private static int LOG_LEVEL_WARN = 2000;
    private static int LOG_LEVEL_ERROR = 3000;
    private static Context mContext;
    private static LogWorker worker;
    /**
     * Holds at most 1000 pending lines. When it is full, add throws, the catch in write swallows
     * the exception, and the new line is dropped.
     */
    private static BlockingQueue<LogInfo> queue = new ArrayBlockingQueue<LogInfo>(1000);
    /**
     * Holds at most 10 pending device snapshots. Extra snapshots are dropped the same way, through
     * the catch in recordDeviceInfo.
     */
    private static BlockingQueue<DeviceInfo> queue_dev = new ArrayBlockingQueue<DeviceInfo>(10);
    /**
     * Filled only by init. Lines written before init carry null device fields.
     */
    private static String deviceId;
    private static String deviceName;
    /**
     * The worker sleeps this long after each upload pass, so a line waits up to about ten seconds
     * plus the sending time.
     */
    private static final long WAIT_TIME = 10 * 1000; //每隔多少时间批量发送一次
    private static final int PAGE_SIZE = 50;
    private static final int PAGE_SIZE_DEVICE = 5;

    /**
     * Each call starts one more LogWorker, and every worker drains the same static queues.
     */
    public static void init(Context context){
        mContext = context;
        deviceId = Build.SERIAL;
        deviceName = Build.MODEL;

        worker = new LogWorker();
        worker.start();
    }

    /**
     * Builds a LogInfo stamped with the init-time device id and name and puts it on the queue
     * without blocking. A null logTime makes format throw, and that line is silently dropped.
     */
    public static void write(int level,Date logTime, String log){
        try{
            // A new formatter is built on each call, so threads writing at the same time never
            // share one.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            LogInfo li = new LogInfo();
            li.setLevel(level);
            li.setLogTime(sdf.format(logTime));
            li.setLog(log);
            li.setDeviceId(deviceId);
            li.setDeviceName(deviceName);
            queue.add(li);
        }catch (Exception e){

        }
    }

    public static void debug(String log){
        MonitorLog.write(LOG_LEVEL_DEBUG,new Date(),log);
    }

    public static void info(String log){
        MonitorLog.write(LOG_LEVEL_INFO, new Date(),log);
    }

    public static void warn(String log){
        MonitorLog.write(LOG_LEVEL_WARN,new Date(),log);
    }

    public static void error(String log){
        MonitorLog.write(LOG_LEVEL_ERROR,new Date(),log);
    }

    /**
     * thw must be non-null. Its message goes first, followed by one stack frame per line, so the
     * message runs straight into the first frame with no separator. A null message appends the
     * text "null".
     */
    public static void error(String log,Throwable thw){
        StringBuffer sb = new StringBuffer();
        sb.append(thw.getMessage());
        for(StackTraceElement ste : thw.getStackTrace()){
            sb.append(ste.toString()+"\n");
        }
        String s = log + "\n" + sb.toString();
        MonitorLog.write(LOG_LEVEL_ERROR,new Date(),s);
    }

    /**
     * Ignored until init has created the worker. Otherwise the snapshot is built on the calling
     * thread and only queued there.
     */
    public static void record(Context mContext, String userId) {
        if(worker!=null){
            worker.recordDeviceInfo(mContext, userId);
        }
    }

    /**
     * Loops forever, and each pass uploads logs first, then device snapshots, then sleeps.
     */
    private static class LogWorker extends Thread{
        @Override
        public void run() {
            // One Content-Type header is reused as both the entity type and the request header for
            // every post.
            BasicHeader header = new BasicHeader("Content-Type","application/json;charset=utf-8");
            while(true){
                List<LogInfo> logs = new ArrayList<LogInfo>();
                // drainTo moves every line queued at this moment into the local list and frees
                // queue space for writers.
                queue.drainTo(logs);
                int size = logs.size();
                // The list is posted in slices of PAGE_SIZE. For example, 120 lines are sent as
                // [0,50), [50,100) and [100,120), because the last end position is clamped to
                // size.
                for(int i=0;i<size;i+=PAGE_SIZE){
                    int endPos;
                    if(i+ PAGE_SIZE >=size){
                        endPos = size;
                    }else {
                        endPos = i+PAGE_SIZE;
                    }
                    try{
                        List<LogInfo>  sub_log = logs.subList(i,endPos);
                        // fastjson serialises the slice through its getters into a JSON array,
                        // encoded as UTF-8.
                        StringEntity entity = new StringEntity(JSON.toJSONString(sub_log),"utf-8");
                        entity.setContentType(header);

                        // The two 3000 values are passed as timeouts, which limits how long one
                        // slice can block the loop. Any exception loses only this slice, and the
                        // remaining slices are still tried.
                        HttpDataUtils.sendHttpRequest(HttpUrl.DORDERO_APP_LOG_UPLOAD,new Header[]{
                                        header},
                                        HttpDataUtils.HTTP_METHOD_POST,3000,3000,entity);
                    }catch (Exception e){

                    }
                }

                List<DeviceInfo> logs_dev = new ArrayList<DeviceInfo>();
                queue_dev.drainTo(logs_dev);
                size = logs_dev.size();
                // Because queue_dev holds at most 10, one pass sends at most two slices of 5. For
                // example, 7 snapshots go as [0,5) and [5,7).
                for(int i=0;i<size;i+= PAGE_SIZE_DEVICE){
                    int endPos = 0;
                    if(i+ PAGE_SIZE_DEVICE >=size){
                        endPos = size;
                    }else {
                        endPos = i+PAGE_SIZE_DEVICE;
                    }

                    try{
                        List<DeviceInfo>  sub_log = logs_dev.subList(i,endPos);
                        StringEntity entity = new StringEntity(JSON.toJSONString(sub_log),"utf-8");
                        entity.setContentType(header);

                        HttpDataUtils.sendHttpRequest(HttpUrl.DORDERO_DEVICE_INFO_UPLOAD,new Header[]{
                                        header},
                                HttpDataUtils.HTTP_METHOD_POST,3000,3000,entity);
                    }catch (Exception e){

                    }
                }

                try {
                    // An interrupt only cuts this sleep short. The loop goes on, so interrupting
                    // does not stop the thread.
                    Thread.sleep(WAIT_TIME);
                } catch (InterruptedException e) {

                }
            }
        }

        /**
         * The parameter hides the static mContext field. Nothing is queued when the parameter is
         * null, when DeviceUtils returns null, or when any step throws.
         */
        public void recordDeviceInfo(Context mContext, String userId) {

            if (mContext != null) {
                try {
                DeviceInfo di =  DeviceUtils.getDeviceInfo(mContext);
                  if(di!=null) {
                      // The device id and name are read again from Build here, so a snapshot
                      // carries them even though it comes from DeviceUtils.
                      di.setDeviceId(Build.SERIAL);
                      di.setDeviceName(Build.MODEL);
                      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                      di.setLogTime(sdf.format(new Date()));
                      // The time and user id are stamped at record time, not at upload time.
                      di.setUserId(userId);

                      queue_dev.add(di);
                  }

                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * One queued log line, serialised by fastjson as one element of the uploaded array.
     */
    private static class LogInfo{
        private int level;
        private String logTime;
        private String log;
        /**
         * Fixed to "android". It has a getter but no setter, so it is always present in the JSON
         * and cannot be changed.
         */
        private String platform="android";
        private String deviceId;
        private String deviceName;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getLogTime() {
            return logTime;
        }

        public void setLogTime(String logTime) {
            this.logTime = logTime;
        }

        public String getLog() {
            return log;
        }

        public void setLog(String log) {
            this.log = log;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getPlatform() {
            return platform;
        }


    }

    /**
     * One device snapshot. DeviceUtils.getDeviceInfo fills the phone and network fields, and
     * recordDeviceInfo then adds the device id, name, log time and user id.
     */
    public static class DeviceInfo{
        private String osModel;
        private String osVersion;
        private String deviceSoftwareVersion;
        private String deviceId;
        private String deviceName;
        //移动电话类型（GSM/CDMA)
        private Integer phoneType;
        //注册运营商名称
        private String networkOperatorName;
        private String networkOperator;
        private String networkCountryIso;
        //网络类型 3G/2G
        private Integer networkType;
        //SIM卡状态
        private Integer simState;
        //运营商编号
        private String simOperator;
        //运营商名称
        private String simOperatorName;
        private String simCountryIso;
        //SIM卡序列号
        private String simSerialNumber;
        //用户唯一标识，如国际移动用户识别码(IMSI)
        private String subscriberId;
        //当前通话状态
        private Integer callState;
        //数据连接活动类型
        private Integer dataActivity;
        //数据连接状态
        private Integer dataState;
        private String mmsUserAgent;
        private String mmsUAProfUrl;

        /**
         * A primitive, so it is sent as false when never set, while the Integer fields are sent as
         * null.
         */
        private boolean networkRoaming;
        private String logTime;
        private String userId;
        private String ip;
        /**
         * A separate field from deviceId. recordDeviceInfo never sets it.
         */
        private String tdeviceId;

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getTdeviceId() {
            return tdeviceId;
        }

        public void setTdeviceId(String tdeviceId) {
            this.tdeviceId = tdeviceId;
        }

        public String getOsModel() {
            return osModel;
        }

        public void setOsModel(String osModel) {
            this.osModel = osModel;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public String getDeviceSoftwareVersion() {
            return deviceSoftwareVersion;
        }

        public void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
            this.deviceSoftwareVersion = deviceSoftwareVersion;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public Integer getPhoneType() {
            return phoneType;
        }

        public void setPhoneType(Integer phoneType) {
            this.phoneType = phoneType;
        }

        public String getNetworkOperatorName() {
            return networkOperatorName;
        }

        public void setNetworkOperatorName(String networkOperatorName) {
            this.networkOperatorName = networkOperatorName;
        }

        public String getNetworkOperator() {
            return networkOperator;
        }

        public void setNetworkOperator(String networkOperator) {
            this.networkOperator = networkOperator;
        }

        public String getNetworkCountryIso() {
            return networkCountryIso;
        }

        public void setNetworkCountryIso(String networkCountryIso) {
            this.networkCountryIso = networkCountryIso;
        }

        public Integer getNetworkType() {
            return networkType;
        }

        public void setNetworkType(Integer networkType) {
            this.networkType = networkType;
        }

        public Integer getSimState() {
            return simState;
        }

        public void setSimState(Integer simState) {
            this.simState = simState;
        }

        public String getSimOperator() {
            return simOperator;
        }

        public void setSimOperator(String simOperator) {
            this.simOperator = simOperator;
        }

        public String getSimOperatorName() {
            return simOperatorName;
        }

        public void setSimOperatorName(String simOperatorName) {
            this.simOperatorName = simOperatorName;
        }

        public String getSimCountryIso() {
            return simCountryIso;
        }

        public void setSimCountryIso(String simCountryIso) {
            this.simCountryIso = simCountryIso;
        }

        public String getSimSerialNumber() {
            return simSerialNumber;
        }

        public void setSimSerialNumber(String simSerialNumber) {
            this.simSerialNumber = simSerialNumber;
        }

        public String getSubscriberId() {
            return subscriberId;
        }

        public void setSubscriberId(String subscriberId) {
            this.subscriberId = subscriberId;
        }

        public Integer getCallState() {
            return callState;
        }

        public void setCallState(Integer callState) {
            this.callState = callState;
        }

        public Integer getDataActivity() {
            return dataActivity;
        }

        public void setDataActivity(Integer dataActivity) {
            this.dataActivity = dataActivity;
        }

        public Integer getDataState() {
            return dataState;
        }

        public void setDataState(Integer dataState) {
            this.dataState = dataState;
        }

        public String getMmsUserAgent() {
            return mmsUserAgent;
        }

        public void setMmsUserAgent(String mmsUserAgent) {
            this.mmsUserAgent = mmsUserAgent;
        }

        public String getMmsUAProfUrl() {
            return mmsUAProfUrl;
        }

        public void setMmsUAProfUrl(String mmsUAProfUrl) {
            this.mmsUAProfUrl = mmsUAProfUrl;
        }

        public boolean isNetworkRoaming() {
            return networkRoaming;
        }

        public void setNetworkRoaming(boolean networkRoaming) {
            this.networkRoaming = networkRoaming;
        }

        public String getLogTime() {
            return logTime;
        }

        public void setLogTime(String logTime) {
            this.logTime = logTime;
        }

        public String getUserId() {
            return userId;
        }

        /**
         * Set from the userId passed to MonitorLog.record, which may be null.
         */
        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getIp() {
            return ip;
        }

        /**
         * recordDeviceInfo does not set this field, so it holds whatever DeviceUtils put there, or
         * null.
         */
        public void setIp(String ip) {
            this.ip = ip;
        }
    }
}
