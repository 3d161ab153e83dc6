package com.bradalin.common.util.string;

import com.bradalin.common.util.StrUtil;

/**
 * Another name for StrUtil, whose static methods (isEmpty ...) it inherits.
 */
public class StringUtil extends StrUtil {
}
