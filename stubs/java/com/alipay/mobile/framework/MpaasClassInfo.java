// Stand-in for the mPaaS framework (com.alipay.mobile.framework): marks which mPaaS product a class belongs to.
package com.alipay.mobile.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface MpaasClassInfo {

    String ExportJarName();

    String Product();

    String Level();
}
