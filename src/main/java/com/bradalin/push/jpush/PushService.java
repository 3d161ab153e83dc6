/*
 * Empty subclass of JPush's JCommonService that adds nothing and inherits all of its behaviour.
 */
package com.bradalin.push.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
    
}
