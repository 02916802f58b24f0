/*
 * An xUtils table-mapped TransferFile whose getType always returns 2.
 */
package com.valdavio.littleant.modle;

import com.lidroid.xutils.db.annotation.Table;

@Table
public class DownloadTransferFile extends TransferFile {

    @Override
    public int getType() {
        return 2;
    }

}
