/*
 * Request frames whose factories attach GET or PUT content ready for parameters added through the
 * chainable param.
 */
package com.quarero.app.dr.jieli.device.beans;

public class DeviceRequest extends BaseData {

    public DeviceRequest(String topic) {
        super(topic);
    }

    public static DeviceRequest createGET(String topic) {
        DeviceRequest r = new DeviceRequest(topic);
        r.content = new Content();
        r.content.op = Content.OP_GET;
        return r;
    }

    public static DeviceRequest createPUT(String topic) {
        DeviceRequest r = new DeviceRequest(topic);
        r.content = new Content();
        r.content.op = Content.OP_PUT;
        return r;
    }

    /**
     * Returns this for chaining. Under the plain constructor content is null, and the parameter is
     * dropped.
     */
    public DeviceRequest param(String key, String val) {
        if (content != null) {
            content.param(key, val);
        }
        return this;
    }

    @Override
    public String toString() {
        return "DeviceRequest{" +
                "topic='" + topic + '\'' +
                ", content=" + content +
                '}';
    }
}
