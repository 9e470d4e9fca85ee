package com.ralrazo.daemon.service;

import com.ralrazo.daemon.DaemonService;

/**
 * The keep-alive service of the second process (":daemon" in the manifest).
 */
public class RemoteDaemonService extends DaemonService {
}
