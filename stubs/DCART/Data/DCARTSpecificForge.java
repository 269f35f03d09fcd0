/*
 * Stand-in for the sounder's application-specific data factory. It makes nothing: the converter
 * only registers it.
 */
package DCART.Data;

import UniCart.Data.AppSpecificForge;

public class DCARTSpecificForge extends AppSpecificForge {
}
