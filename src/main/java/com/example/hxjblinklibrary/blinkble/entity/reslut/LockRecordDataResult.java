/*
 * Holds one batch of lock log data: a formatted text form, a count, and two lists, the deprecated
 * LockLog list and the LockLogV2 list. Nothing here ties logNum to either list's size, so callers
 * must not assume they match.
 */
package com.example.hxjblinklibrary.blinkble.entity.reslut;

import java.util.List;

public final class LockRecordDataResult {

    /**
     * 锁返回的日志内容（格式化的字符串）
     */
    public String logContentStr;
    /**
     * 日志个数
     */
    public int logNum;

    /**
     * 锁返回日志集合
     */
    @Deprecated
    public List<LockLog> lockLogList;


    public List<LockLogV2> lockLogV2List;

    public List<LockLogV2> getLockLogV2List() {
        return lockLogV2List;
    }

    /**
     * The parameter is named lockLogList but fills lockLogV2List; the deprecated list is left
     * untouched.
     */
    public void setLockLogV2List(List<LockLogV2> lockLogList) {
        this.lockLogV2List = lockLogList;
    }

    public String getLogContentStr() {
        return logContentStr;
    }

    public void setLogContentStr(String logContentStr) {
        this.logContentStr = logContentStr;
    }

    public int getLogNum() {
        return logNum;
    }

    public void setLogNum(int logNum) {
        this.logNum = logNum;
    }

    @Deprecated
    public List<LockLog> getLockLogList() {
        return lockLogList;
    }

    @Deprecated
    public void setLockLogList(List<LockLog> lockLogList) {
        this.lockLogList = lockLogList;
    }

}
