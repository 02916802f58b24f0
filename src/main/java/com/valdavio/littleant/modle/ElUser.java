package com.valdavio.littleant.modle;

import java.io.Serializable;

public class ElUser implements Serializable {
}
