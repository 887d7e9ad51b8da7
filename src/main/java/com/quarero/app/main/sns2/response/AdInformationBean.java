/*
 * Plain holder for one ad: id, title, picture and link URLs, link type and a displayMarked flag.
 */
package com.quarero.app.main.sns2.response;

public class AdInformationBean {
    public boolean displayMarked;
    public int id;
    public String linkType;
    public String linkUrl;
    public String pictureUrl;
    public String title;
}
