/*
 * Response listing VIP plans, each a VIPDto with a long id, an int level, name, description, a
 * float price and an int validDays. toString prints the list through the toString of each VIPDto,
 * then the three inherited status fields.
 */
package com.quarero.carnet.m.main.app.main.api.response;

import java.util.List;

public class VipListResponse extends Response {
    public List<VIPDto> list;

    @Override
    public String toString() {
        return "VipListResponse{" +
                "list=" + list +
                ", returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                '}';
    }

    public static class VIPDto {
        public long id;
        public int level;
        public String name;
        public String description;
        public float price;
        public int validDays;

        /**
         * Starts false, is left out of toString, and is never set within this class.
         */
        public boolean checked;

        @Override
        public String toString() {
            return "VIPDto{" +
                    "id=" + id +
                    ", level=" + level +
                    ", name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    ", price=" + price +
                    ", validDays=" + validDays +
                    '}';
        }
    }
}
