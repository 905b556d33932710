// Stand-in for the host platform's login plugin config, handed in a Bundle under "pdloginpluginconfig".
package com.obvanix.utils.config;

import java.io.Serializable;

public class PDLoginPluginConfig implements Serializable {
}
