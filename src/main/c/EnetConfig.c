/*
 * EnetConfig: the native half of AlviZo.AlviZo_2, AlviZo.fpcpacket and AlviZo.firmwareInfo. It
 * speaks UDP to the Ethernet devices on port 47474. Broadcast requests (discovery, configure,
 * reboot by Ethernet address) go to the address in the environment variable ENETCONFIG_BROADCAST
 * (default 255.255.255.255); requests to one device go to that device's IP.
 *
 * A device packet holds fpcpacket's fields in their declared order, big-endian, 186 bytes:
 *   header 2 ("EC"), command 1, flags 4, version 1, model 2, firmware 2, serial 4, ethernet 6,
 *   reserved 8, model_desc 32, hostname 32, user_comment 64, format 2, ip 4, subnet 4, dns 4,
 *   gateway 4, use_def1 4, use_def2 4, trailer 2.
 * Commands: 1 discover (ip 0 asks every device, else the device with that ip), 2 configure (flags
 * FPC_FLAG_DHCP for mode 1, FPC_FLAG_NO_DHCP for mode 2), 3 reboot, 4 firmware start (the packet
 * is followed by the image's model 2, firmware 2, code 4, crc 4, length 4 and the first data),
 * 5 firmware data (followed by the data), 6 firmware done.
 * A device answers with its own packet, the command plus 0x80 when it accepts and plus 0x40 when
 * it refuses.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <poll.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define PORT 47474
#define PACKET_SIZE 186
#define INFO_SIZE 16
#define COMMAND_OFFSET 2
#define FLAGS_OFFSET 3
#define ETHERNET_OFFSET 16
#define IP_OFFSET 160
#define ACCEPTED 0x80
#define REFUSED 0x40

#define FPC_SUCCESS 0
#define FPC_ERROR (-1)
#define FPC_TIMEOUT 1
#define FPC_NACK_ERROR 5
#define FPC_FLAG_DHCP 8
#define FPC_FLAG_NO_DHCP 16

static const struct { const char *name, *sig; int size; } FIELDS[] = {
  {"header", "[B", 2}, {"command", "B", 1}, {"flags", "I", 4}, {"version", "B", 1},
  {"model", "I", 2}, {"firmware", "I", 2}, {"serial", "J", 4}, {"ethernet", "[B", 6},
  {"reserved", "[B", 8}, {"model_desc", "[B", 32}, {"hostname", "[B", 32},
  {"user_comment", "[B", 64}, {"format", "I", 2}, {"ip", "J", 4}, {"subnet", "J", 4},
  {"dns", "J", 4}, {"gateway", "J", 4}, {"use_def1", "J", 4}, {"use_def2", "J", 4},
  {"trailer", "[B", 2}};
#define FIELD_COUNT (sizeof FIELDS / sizeof FIELDS[0])

static jfieldID packetIds[FIELD_COUNT];
static jfieldID infoModel, infoFirmware, infoCode, infoCrc, infoLength;

/* The device of the firmware transfer under way: its packet, as sent with command 4. */
static unsigned char transfer[PACKET_SIZE];

JNIEXPORT void JNICALL Java_AlviZo_fpcpacket_initFIDs(JNIEnv *env, jclass cls)
{
  for (size_t i = 0; i < FIELD_COUNT; i++)
    packetIds[i] = (*env)->GetFieldID(env, cls, FIELDS[i].name, FIELDS[i].sig);
}

JNIEXPORT void JNICALL Java_AlviZo_firmwareInfo_initFIDs(JNIEnv *env, jclass cls)
{
  infoModel = (*env)->GetFieldID(env, cls, "model", "I");
  infoFirmware = (*env)->GetFieldID(env, cls, "firmware", "I");
  infoCode = (*env)->GetFieldID(env, cls, "code", "J");
  infoCrc = (*env)->GetFieldID(env, cls, "crc", "J");
  infoLength = (*env)->GetFieldID(env, cls, "length", "J");
}

static void put(unsigned char *b, jlong value, int size)
{
  while (size--) {
    b[size] = (unsigned char)value;
    value >>= 8;
  }
}

static jlong get(const unsigned char *b, int size)
{
  jlong value = 0;
  while (size--)
    value = (value << 8) | *b++;
  return value;
}

static void packetToBytes(JNIEnv *env, jobject p, unsigned char *b)
{
  memset(b, 0, PACKET_SIZE);
  for (size_t i = 0; i < FIELD_COUNT; b += FIELDS[i++].size) {
    int size = FIELDS[i].size;
    switch (FIELDS[i].sig[0]) {
    case '[': {
      jbyteArray a = (*env)->GetObjectField(env, p, packetIds[i]);
      jsize n = (*env)->GetArrayLength(env, a);
      (*env)->GetByteArrayRegion(env, a, 0, n < size ? n : size, (jbyte *)b);
      (*env)->DeleteLocalRef(env, a);
      break;
    }
    case 'B': put(b, (*env)->GetByteField(env, p, packetIds[i]), size); break;
    case 'I': put(b, (*env)->GetIntField(env, p, packetIds[i]), size); break;
    default: put(b, (*env)->GetLongField(env, p, packetIds[i]), size); break;
    }
  }
}

static void bytesToPacket(JNIEnv *env, const unsigned char *b, jobject p)
{
  for (size_t i = 0; i < FIELD_COUNT; b += FIELDS[i++].size) {
    int size = FIELDS[i].size;
    switch (FIELDS[i].sig[0]) {
    case '[': {
      jbyteArray a = (*env)->NewByteArray(env, size);
      (*env)->SetByteArrayRegion(env, a, 0, size, (const jbyte *)b);
      (*env)->SetObjectField(env, p, packetIds[i], a);
      (*env)->DeleteLocalRef(env, a);
      break;
    }
    case 'B': (*env)->SetByteField(env, p, packetIds[i], (jbyte)get(b, size)); break;
    case 'I': (*env)->SetIntField(env, p, packetIds[i], (jint)get(b, size)); break;
    default: (*env)->SetLongField(env, p, packetIds[i], get(b, size)); break;
    }
  }
}

/* A request packet: the header, the command and, when given, the Ethernet address and IP. */
static void request(unsigned char *b, int command, JNIEnv *env, jbyteArray ethernet, jlong ip)
{
  memset(b, 0, PACKET_SIZE);
  b[0] = 'E';
  b[1] = 'C';
  b[COMMAND_OFFSET] = (unsigned char)command;
  if (ethernet != NULL)
    (*env)->GetByteArrayRegion(env, ethernet, 0, 6, (jbyte *)b + ETHERNET_OFFSET);
  put(b + IP_OFFSET, ip, 4);
}

static in_addr_t broadcastAddress(void)
{
  const char *address = getenv("ENETCONFIG_BROADCAST");
  return inet_addr(address != NULL && *address ? address : "255.255.255.255");
}

static long long now(void)
{
  struct timespec t;
  clock_gettime(CLOCK_MONOTONIC, &t);
  return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

/* Sends len bytes to address on a new socket; returns the socket, or -1. */
static int sendRequest(in_addr_t address, const unsigned char *b, size_t len)
{
  int on = 1;
  struct sockaddr_in to;
  int s = socket(AF_INET, SOCK_DGRAM, 0);
  if (s < 0)
    return -1;
  memset(&to, 0, sizeof to);
  to.sin_family = AF_INET;
  to.sin_port = htons(PORT);
  to.sin_addr.s_addr = address;
  if (setsockopt(s, SOL_SOCKET, SO_BROADCAST, &on, sizeof on) != 0
      || sendto(s, b, len, 0, (struct sockaddr *)&to, sizeof to) != (ssize_t)len) {
    close(s);
    return -1;
  }
  return s;
}

/* Waits until deadline for an answer to command; returns 1 with the answer in b, or 0. */
static int receiveAnswer(int s, int command, unsigned char *b, long long deadline)
{
  struct pollfd p = {s, POLLIN, 0};
  long long left;
  while ((left = deadline - now()) > 0 && poll(&p, 1, (int)left) > 0)
    if (recv(s, b, PACKET_SIZE, 0) == PACKET_SIZE && b[0] == 'E' && b[1] == 'C'
        && (b[COMMAND_OFFSET] & ~(ACCEPTED | REFUSED)) == command
        && (b[COMMAND_OFFSET] & (ACCEPTED | REFUSED)) != 0)
      return 1;
  return 0;
}

/*
 * Sends a request of len bytes to address and waits up to a second for the answer of the device
 * with the request's Ethernet address; the answer is left in answer.
 */
static int exchange(in_addr_t address, const unsigned char *b, size_t len, unsigned char *answer)
{
  long long deadline = now() + 1000;
  int result = FPC_TIMEOUT;
  int s = sendRequest(address, b, len);
  if (s < 0)
    return FPC_ERROR;
  while (receiveAnswer(s, b[COMMAND_OFFSET], answer, deadline))
    if (memcmp(answer + ETHERNET_OFFSET, b + ETHERNET_OFFSET, 6) == 0) {
      result = (answer[COMMAND_OFFSET] & ACCEPTED) ? FPC_SUCCESS : FPC_NACK_ERROR;
      break;
    }
  close(s);
  return result;
}

static jobject newPacket(JNIEnv *env, const unsigned char *b)
{
  jclass cls = (*env)->FindClass(env, "AlviZo/fpcpacket");
  /* GetMethodID initializes the class, which caches the field IDs. */
  jobject p = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
  bytesToPacket(env, b, p);
  (*env)->DeleteLocalRef(env, cls);
  return p;
}

JNIEXPORT jint JNICALL Java_AlviZo_AlviZo_12_DoDiscoverModule(JNIEnv *env, jclass cls, jobject cards)
{
  unsigned char b[PACKET_SIZE], answer[PACKET_SIZE];
  long long deadline = now() + 1000;
  jclass vector = (*env)->GetObjectClass(env, cards);
  jmethodID add = (*env)->GetMethodID(env, vector, "addElement", "(Ljava/lang/Object;)V");
  int s;
  request(b, 1, env, NULL, 0);
  if ((s = sendRequest(broadcastAddress(), b, PACKET_SIZE)) < 0)
    return FPC_ERROR;
  while (receiveAnswer(s, 1, answer, deadline)) {
    jobject p = newPacket(env, answer);
    (*env)->CallVoidMethod(env, cards, add, p);
    (*env)->DeleteLocalRef(env, p);
  }
  close(s);
  return FPC_SUCCESS;
}

JNIEXPORT jint JNICALL Java_AlviZo_AlviZo_12_DoConfigureModule(JNIEnv *env, jclass cls, jobject packet, jint mode)
{
  unsigned char b[PACKET_SIZE], answer[PACKET_SIZE];
  int result;
  packetToBytes(env, packet, b);
  b[0] = 'E';
  b[1] = 'C';
  b[COMMAND_OFFSET] = 2;
  put(b + FLAGS_OFFSET, mode == 1 ? FPC_FLAG_DHCP : FPC_FLAG_NO_DHCP, 4);
  result = exchange(broadcastAddress(), b, PACKET_SIZE, answer);
  if (result == FPC_NACK_ERROR)
    (*env)->SetIntField(env, packet, packetIds[2] /* flags */, (jint)get(answer + FLAGS_OFFSET, 4));
  return result;
}

JNIEXPORT jint JNICALL Java_AlviZo_AlviZo_12_Reboot(JNIEnv *env, jclass cls, jbyteArray ethernet)
{
  unsigned char b[PACKET_SIZE], answer[PACKET_SIZE];
  request(b, 3, env, ethernet, 0);
  return exchange(broadcastAddress(), b, PACKET_SIZE, answer);
}

JNIEXPORT jint JNICALL Java_AlviZo_AlviZo_12_DoDiscoverAcrossSubnet(JNIEnv *env, jclass cls, jlong ip, jobject p)
{
  unsigned char b[PACKET_SIZE], answer[PACKET_SIZE];
  long long deadline = now() + 1000;
  int result = FPC_TIMEOUT;
  int s;
  request(b, 1, env, NULL, ip);
  if ((s = sendRequest(htonl((uint32_t)ip), b, PACKET_SIZE)) < 0)
    return FPC_ERROR;
  while (receiveAnswer(s, 1, answer, deadline))
    if (memcmp(answer + IP_OFFSET, b + IP_OFFSET, 4) == 0) {
      bytesToPacket(env, answer, p);
      result = FPC_SUCCESS;
      break;
    }
  close(s);
  return result;
}

/* Sends command to the device of the transfer, followed by extra bytes and count bytes of data. */
static int transferRequest(JNIEnv *env, int command, const unsigned char *extra, size_t extraSize,
                           jbyteArray data, jlong count)
{
  unsigned char answer[PACKET_SIZE];
  unsigned char *b;
  jsize n = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
  int result;
  if (count > n)
    count = n;
  if (count < 0 || (b = malloc(PACKET_SIZE + extraSize + count)) == NULL)
    return FPC_ERROR;
  memcpy(b, transfer, PACKET_SIZE);
  b[COMMAND_OFFSET] = (unsigned char)command;
  memcpy(b + PACKET_SIZE, extra, extraSize);
  if (count > 0)
    (*env)->GetByteArrayRegion(env, data, 0, (jsize)count, (jbyte *)b + PACKET_SIZE + extraSize);
  result = exchange(htonl((uint32_t)get(transfer + IP_OFFSET, 4)), b, PACKET_SIZE + extraSize + count, answer);
  free(b);
  return result;
}

JNIEXPORT jint JNICALL Java_AlviZo_AlviZo_12_UpdateFirmwareOverSubnet(JNIEnv *env, jclass cls, jobject fpc_packet, jbyteArray data, jlong fsize, jobject info)
{
  unsigned char header[INFO_SIZE];
  packetToBytes(env, fpc_packet, transfer);
  transfer[0] = 'E';
  transfer[1] = 'C';
  put(header, (*env)->GetIntField(env, info, infoModel), 2);
  put(header + 2, (*env)->GetIntField(env, info, infoFirmware), 2);
  put(header + 4, (*env)->GetLongField(env, info, infoCode), 4);
  put(header + 8, (*env)->GetLongField(env, info, infoCrc), 4);
  put(header + 12, (*env)->GetLongField(env, info, infoLength), 4);
  return transferRequest(env, 4, header, INFO_SIZE, data, fsize);
}

JNIEXPORT jint JNICALL Java_AlviZo_AlviZo_12_DoNextFirmwareTransfer(JNIEnv *env, jclass cls, jbyteArray data, jlong fsize)
{
  return transferRequest(env, 5, NULL, 0, data, fsize);
}

JNIEXPORT jint JNICALL Java_AlviZo_AlviZo_12_SendFirmwareDone(JNIEnv *env, jclass cls)
{
  return transferRequest(env, 6, NULL, 0, NULL, 0);
}

JNIEXPORT jint JNICALL Java_AlviZo_AlviZo_12_RebootOverSubnet(JNIEnv *env, jclass cls, jbyteArray ethernet, jlong ip)
{
  unsigned char b[PACKET_SIZE], answer[PACKET_SIZE];
  request(b, 3, env, ethernet, ip);
  return exchange(htonl((uint32_t)ip), b, PACKET_SIZE, answer);
}
