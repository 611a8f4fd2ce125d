// Stands in for the Getui SDK's GTNotificationMessage (a notification push); the app reads nothing from it.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
