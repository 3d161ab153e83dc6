package com.soldavex.iotc.server;

import com.google.gson.JsonObject;

/**
 * Test code only: plays the payment provider's notice to the cloud replacement, which otherwise
 * leaves every order unpaid. The order is paid and its package becomes the user's service, bound
 * to the order's camera when that camera has none of its kind.
 */
public final class Payments {

    public static void paid(CloudServer server, String orderNo) {
        synchronized (server) {
            CloudServer.Order o = server.orders.get(orderNo);
            JsonObject p = server.product(o.productId);
            o.status = "paid";
            CloudServer.Service s = new CloudServer.Service();
            s.id = server.nextId++;
            s.userId = o.userId;
            s.serviceType = p.has("recordType") ? 0 : 1;
            s.type = p.get("type").getAsInt();
            s.recordType = p.has("recordType") ? p.get("recordType").getAsString() : null;
            s.recordTime = p.has("time") ? p.get("time").getAsInt() : 0;
            s.duration = p.get("duration").getAsLong();
            s.price = p.get("sellingPrice").getAsDouble();
            s.createDate = System.currentTimeMillis();
            s.endTime = s.createDate + s.duration * CloudServer.DAY;
            CloudServer.Camera c = server.cameras.get(o.deviceNo);
            if (c != null && c.owner == o.userId && server.boundService(o.deviceNo, s.serviceType) == null) {
                s.bind = 1;
                s.deviceNo = o.deviceNo;
                s.deviceType = c.devType;
            }
            server.services.add(s);
        }
    }
}
