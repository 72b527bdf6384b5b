/*
 * Read-only holder for one move-car request and its list of per-step entries; with no setters, its
 * fields can only be filled reflectively, for example by deserialization.
 */
package com.belrero.nmgjj.model;

import java.io.Serializable;
import java.util.List;

/**
 * 挪车详情; Serializable: read back with getSerializable("moveCarDetailMDL").
 */
public class MoveCarDetailMDL implements Serializable {
    private String status;
    private String licensePlate;
    /**
     * Kept as text; callers must parse it to a number of seconds before counting down.
     */
    private String countDown;//秒
    private List<MoveCarDetails> moveCarDetails;

    public String getStatus() {
        return status;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public String getCountDown() {
        return countDown;
    }

    public List<MoveCarDetails> getMoveCarDetails() {
        return moveCarDetails;
    }

    /**
     * Must be Serializable too, because serializing the outer object also writes this list.
     */
    public static class MoveCarDetails implements Serializable {
        private String type;
        private String sendStatus;
        private String createTime;//yyyy-MM-dd HH:mm:ss

        public String getType() {
            return type;
        }

        public String getSendStatus() {
            return sendStatus;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
