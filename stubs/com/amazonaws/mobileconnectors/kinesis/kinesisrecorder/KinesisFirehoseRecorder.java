// Stand-in for the AWS Kinesis Firehose recorder (com.amazonaws.mobileconnectors.kinesis.kinesisrecorder,
// aws-android-sdk-kinesis, not served; only aws-android-sdk-core is), the client of Amazon's Kinesis
// Firehose cloud service that can't be had here: a plain stand-in with only the members the app uses.
// There is no stream to deliver to, so saved records are not kept and every submission fails with
// an AmazonClientException, as the recorder's does when the service can't be reached.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;

public class KinesisFirehoseRecorder {

    public KinesisFirehoseRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
    }

    public void saveRecord(String data, String streamName) {
    }

    public void submitAllRecords() {
        throw new AmazonClientException("Kinesis Firehose service is not reachable");
    }
}
