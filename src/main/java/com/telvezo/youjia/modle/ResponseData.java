/*
 * Common base type, so one dataList can hold coupons, orders, profiles and reviews.
 */
package com.telvezo.youjia.modle;

public class ResponseData {

        public ResponseData() {
        }

}
