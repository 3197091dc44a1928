/* Stand-in for PayU's PayuConfig (billing SDK, not served by any registry): holds the chosen
   environment for the stand-in payment screen. */
package com.payu.india.Model;

import java.io.Serializable;

public class PayuConfig implements Serializable {
    private int environment;

    public void setEnvironment(int environment) {
        this.environment = environment;
    }
}
