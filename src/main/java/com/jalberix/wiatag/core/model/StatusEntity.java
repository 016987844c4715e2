/*
 * Empty serializable entity with only a public no-argument constructor.
 */
package com.jalberix.wiatag.core.model;

import java.io.Serializable;

public class StatusEntity implements Serializable {

    public StatusEntity(){}
}
